/*
 * Creates tbl_book_detail with two intro text columns per book_id, then a non-unique index on
 * book_id for lookups by book.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class BookDetailTable {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_book_detail(" +
                "book_id INTEGER DEFAULT 0," +
                "book_intro TEXT DEFAULT ''," +
                "book_intro_2 TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_tbl_book_detail_bi ON tbl_book_detail(book_id)");
    }

}
