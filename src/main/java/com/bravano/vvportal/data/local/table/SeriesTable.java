/*
 * Creates the series table and names its columns; createTable already includes update_time, and
 * upgradeToVersion9 adds that column to a table built without it.
 */
package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * series holds a series and its book ids, comma-separated as the main database's series_book_id.
 */
public class SeriesTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series(series_id INTEGER DEFAULT 0" +
                ",series_name TEXT DEFAULT ''" +
                ",series_book_id TEXT DEFAULT ''" +
                ",update_time INTEGER DEFAULT 0)");
    }

    /**
     * Only for a series table lacking update_time: SQLite refuses to add a column that already
     * exists, so running this after createTable throws.
     */
    public static void upgradeToVersion9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE series ADD update_time INTEGER DEFAULT 0");
    }

    public static final String TABLE_NAME = "series";
    public static final String series_id = "series_id";
    public static final String series_name = "series_name";
    public static final String series_book_id = "series_book_id";
    public static final String update_time = "update_time";
}
