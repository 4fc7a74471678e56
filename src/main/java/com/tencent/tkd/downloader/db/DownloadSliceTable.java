/*
 * Defines the SQLite table of download slices, one row per task and slice index with left and
 * right range bounds, plus an enum of column names and positions and a create method.
 */
package com.tencent.tkd.downloader.db;

import android.database.sqlite.SQLiteDatabase;

final class DownloadSliceTable {
    public static String tableName = "tkd_download_slice";

    /**
     * Table Columns
     */
    public enum Columns {
        ID(0, "id"),
        TASK_ID(1, "task_id"),
        SLICE_INDEX(2, "index_id"),
        RANGE_LEFT(3, "range_left"),
        /**
         * Unlike the others, this SQL name is upper-case; SQLite matches column names without
         * regard to case.
         */
        RANGE_RIGHT(4, "RANGE_RIGHT");

        public final String name;
        public final int index;
        Columns(int index, String name) {
            this.name = name;
            this.index = index;
        }
    }

    /**
     * 创建Table
     */
    public static void createTable(SQLiteDatabase db) {
        // AUTOINCREMENT keeps deleted ids from being reused, and the LONG type gives the range
        // columns numeric affinity in SQLite.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + Columns.ID.name + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Columns.TASK_ID.name + " INTEGER, "
                + Columns.SLICE_INDEX.name + " INTEGER, "
                + Columns.RANGE_LEFT.name + " LONG, "
                + Columns.RANGE_RIGHT.name + " LONG);");
    }
}
