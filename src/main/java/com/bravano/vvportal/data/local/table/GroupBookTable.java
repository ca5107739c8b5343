package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * group_book links the books to their group in group_info, in book_order. It first appears at
 * version 2.
 */
public class GroupBookTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE group_book(group_id INTEGER DEFAULT 0" +
                ",book_id INTEGER DEFAULT 0" +
                ",book_order INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "group_book";
    public static final String group_id = "group_id";
    public static final String book_id = "book_id";
    public static final String book_order = "book_order";
}
