package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * note holds a reader's note text for a book; from version 13 an EPUB note also carries the
 * chapter it belongs to.
 */
public class NoteTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE note(book_id INTEGER DEFAULT 0" +
                ",note_text TEXT DEFAULT ''" +
                ",chapter_index INTEGER DEFAULT 0)");
    }

    public static void upgradeToVersion13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE note ADD chapter_index INTEGER DEFAULT 0");
    }

    public static final String TABLE_NAME = "note";
    public static final String book_id = "book_id";
    public static final String note_text = "note_text";
    public static final String chapter_index = "chapter_index";
}
