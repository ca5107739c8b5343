package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * book_info holds a member's local record of a paged book: the page to start from in one-page and
 * two-page layout, and whether the book changed on the server since its pages were stored.
 */
public class BookInfoTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book_info(book_id INTEGER DEFAULT 0" +
                ",user_id INTEGER DEFAULT 0" +
                ",company_id INTEGER DEFAULT 0" +
                ",one_page_index INTEGER DEFAULT 0" +
                ",two_page_index INTEGER DEFAULT 0" +
                ",book_update_status INTEGER DEFAULT 0)");
    }

    public static void upgradeToVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book_info ADD two_page_index INTEGER DEFAULT 0");
    }

    /**
     * ViewerDatabaseHelper looks for book_update_status to tell whether this step has run, so the
     * step must add exactly that column.
     */
    public static void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book_info ADD book_update_status INTEGER DEFAULT 0");
    }

    public static final String TABLE_NAME = "book_info";
    public static final String book_id = "book_id";
    public static final String user_id = "user_id";
    public static final String company_id = "company_id";
    public static final String one_page_index = "one_page_index";
    public static final String two_page_index = "two_page_index";
    public static final String book_update_status = "book_update_status";
}
