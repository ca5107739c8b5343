package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * read_record holds a member's reading tracks in an EPUB book, one row per move from a chapter
 * position to a chapter. It first appears at version 3.
 */
public class ReadRecordTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE read_record(book_id INTEGER DEFAULT 0" +
                ",user_id INTEGER DEFAULT 0" +
                ",last_chapter_id INTEGER DEFAULT 0" +
                ",last_page_surplus REAL DEFAULT 0" +
                ",chapter_id INTEGER DEFAULT 0" +
                ",is_start_page INTEGER DEFAULT 0" +
                ",tracks TEXT DEFAULT ''" +
                ",track_date INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "read_record";
    public static final String book_id = "book_id";
    public static final String user_id = "user_id";
    public static final String last_chapter_id = "last_chapter_id";
    public static final String last_page_surplus = "last_page_surplus";
    public static final String chapter_id = "chapter_id";
    public static final String is_start_page = "is_start_page";
    public static final String tracks = "tracks";
    public static final String track_date = "track_date";
}
