package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * epub_book holds an EPUB book's file: where it is fetched from, its size and its download state.
 * It first appears at version 13.
 */
public class EpubBookTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE epub_book(book_id INTEGER DEFAULT 0" +
                ",epub_url TEXT DEFAULT ''" +
                ",epub_size REAL DEFAULT 0" +
                ",download_state INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "epub_book";
    public static final String book_id = "book_id";
    public static final String epub_url = "epub_url";
    public static final String epub_size = "epub_size";
    public static final String download_state = "download_state";
}
