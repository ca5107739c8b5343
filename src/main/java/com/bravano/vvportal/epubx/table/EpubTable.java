package com.bravano.vvportal.epubx.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * epub holds how an EPUB book is laid out for reading: the folder the engine reads it from, the
 * font size and, from version 14, its number of chapters (listed in epub_chapter).
 */
public class EpubTable {
    /**
     * A fresh install gets the table as the two upgrade steps leave it.
     */
    public static void createTable(SQLiteDatabase db) {
        upgradeToVersion13(db);
        upgradeToVersion14(db);
    }

    /**
     * The table first appears at version 13, and ViewerDatabaseHelper has no createTable call for
     * it on the upgrade path, so this step creates it.
     */
    public static void upgradeToVersion13(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE epub(book_id INTEGER DEFAULT 0" +
                ",base_path TEXT DEFAULT ''" +
                ",font_size INTEGER DEFAULT 0)");
    }

    public static void upgradeToVersion14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE epub ADD chapter_count INTEGER DEFAULT 0");
    }

    public static final String TABLE_NAME = "epub";
    public static final String book_id = "book_id";
    public static final String base_path = "base_path";
    public static final String font_size = "font_size";
    public static final String chapter_count = "chapter_count";
}
