package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * epub_mark holds the marks of an EPUB book with the place each one points at. It first appears
 * at version 13.
 */
public class EpubMarkTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE epub_mark(book_id INTEGER DEFAULT 0" +
                ",mark_content TEXT DEFAULT ''" +
                ",page_index INTEGER DEFAULT 0" +
                ",chapter_index INTEGER DEFAULT 0" +
                ",progress REAL DEFAULT 0" +
                ",mark_time INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "epub_mark";
    public static final String book_id = "book_id";
    public static final String mark_content = "mark_content";
    public static final String page_index = "page_index";
    public static final String chapter_index = "chapter_index";
    public static final String progress = "progress";
    /** In seconds, as EpubNote.time. */
    public static final String mark_time = "mark_time";
}
