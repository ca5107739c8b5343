package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * viewer.db's book holds what is stored for a book's content: its header and file, the number of
 * its lessons, the server time stamp of the stored copy, its state and the last page read.
 */
public class BookTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book(book_id INTEGER DEFAULT 0" +
                ",book_type INTEGER DEFAULT 0" +
                ",book_name TEXT DEFAULT ''" +
                ",book_author TEXT DEFAULT ''" +
                ",book_cover TEXT DEFAULT ''" +
                ",book_path TEXT DEFAULT ''" +
                ",category_id INTEGER DEFAULT 0" +
                ",last_page INTEGER DEFAULT 0" +
                ",book_count INTEGER DEFAULT 0" +
                ",update_time INTEGER DEFAULT 0" +
                ",book_status INTEGER DEFAULT 0)");
    }

    public static void upgradeToVersion6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD last_page INTEGER DEFAULT 0");
    }

    public static void upgradeToVersion8(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_count INTEGER DEFAULT 0");
    }

    public static void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD update_time INTEGER DEFAULT 0");
    }

    public static void upgradeToVersion11(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_status INTEGER DEFAULT 0");
    }

    public static final String TABLE_NAME = "book";
    public static final String book_id = "book_id";
    public static final String book_type = "book_type";
    public static final String book_name = "book_name";
    public static final String book_author = "book_author";
    public static final String book_cover = "book_cover";
    public static final String book_path = "book_path";
    public static final String category_id = "category_id";
    public static final String last_page = "last_page";
    /** The number of the book's lessons. */
    public static final String book_count = "book_count";
    /** In seconds. */
    public static final String update_time = "update_time";
    public static final String book_status = "book_status";
}
