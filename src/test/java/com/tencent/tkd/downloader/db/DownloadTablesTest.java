package com.tencent.tkd.downloader.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTablesTest {
    static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    @Test
    public void eachTableHasItsColumnsInOrder() {
        // A null path creates an in-memory database that is discarded when closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DownloadExtTable.createTable(db);
        DownloadSliceTable.createTable(db);
        DownloadExtTable.createTable(db);
        List<String> ext = new ArrayList<>();
        for (DownloadExtTable.Columns column : DownloadExtTable.Columns.values()) ext.add(column.name);
        List<String> slice = new ArrayList<>();
        for (DownloadSliceTable.Columns column : DownloadSliceTable.Columns.values()) slice.add(column.name);
        assertEquals(ext, columns(db, DownloadExtTable.tableName));
        assertEquals(slice, columns(db, DownloadSliceTable.tableName));
        for (DownloadSliceTable.Columns column : DownloadSliceTable.Columns.values()) assertEquals(column.index, slice.indexOf(column.name));
    }
}
