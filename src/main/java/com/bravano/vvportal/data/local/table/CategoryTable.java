package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * category holds the catalogue tree of a book's lessons (MediaControlState): each entry is a
 * folder or a lesson file, points at its parent, and category_order keeps the catalogue's order.
 */
public class CategoryTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category(book_id INTEGER DEFAULT 0" +
                ",parent_id INTEGER DEFAULT 0" +
                ",category_id INTEGER DEFAULT 0" +
                ",category_name TEXT DEFAULT ''" +
                ",category_level INTEGER DEFAULT 0" +
                ",category_order INTEGER DEFAULT 0" +
                ",category_type INTEGER DEFAULT 0" +
                ",file_id INTEGER DEFAULT 0" +
                ",serial_num INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "category";
    public static final String book_id = "book_id";
    public static final String parent_id = "parent_id";
    public static final String category_id = "category_id";
    public static final String category_name = "category_name";
    public static final String category_level = "category_level";
    public static final String category_order = "category_order";
    /** 1 folder, 2 lesson file. */
    public static final String category_type = "category_type";
    public static final String file_id = "file_id";
    public static final String serial_num = "serial_num";
}
