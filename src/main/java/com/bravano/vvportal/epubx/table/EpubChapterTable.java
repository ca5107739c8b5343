package com.bravano.vvportal.epubx.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * epub_chapter holds the title of each chapter of an EPUB book. It first appears at version 14.
 */
public class EpubChapterTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE epub_chapter(book_id INTEGER DEFAULT 0" +
                ",chapter_index INTEGER DEFAULT 0" +
                ",chapter_title TEXT DEFAULT '')");
    }

    public static final String TABLE_NAME = "epub_chapter";
    public static final String book_id = "book_id";
    public static final String chapter_index = "chapter_index";
    public static final String chapter_title = "chapter_title";
}
