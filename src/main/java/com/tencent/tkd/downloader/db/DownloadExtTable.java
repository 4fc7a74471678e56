/*
 * Defines the SQLite table holding extra key/value text for a download task, with an enum giving
 * each column's name and position, and a method that creates the table.
 */
package com.tencent.tkd.downloader.db;

import android.database.sqlite.SQLiteDatabase;

final class DownloadExtTable {
    public static String tableName = "tkd_download_ext";

    public enum Columns {
        ID(0, "id"),
        TASK_ID(1, "task_id"),
        EXT_KEY(2, "ext_key"),
        /**
         * The enum constant is EXT_MAP, but its SQL column name is ext_value.
         */
        EXT_MAP(3, "ext_value");

        public final String name;
        public final int index;
        Columns(int index, String name) {
            this.name = name;
            this.index = index;
        }
    }

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS means repeat calls leave an existing table untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + Columns.ID.name + " INTEGER PRIMARY KEY, "
                + Columns.TASK_ID.name + " TEXT, "
                + Columns.EXT_KEY.name +" TEXT, "
                + Columns.EXT_MAP.name + " TEXT " +
                ");");
    }
}
