/*
 * Creates the book_shelf table and one composite index ordered id, member_id, add_time.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class BookShelfTable {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book_shelf(" +
                "member_id INTEGER DEFAULT 0," +
                "id INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "item_add_book_count INTEGER DEFAULT 0," +
                "add_time INTEGER DEFAULT 0," +
                "order_no INTEGER DEFAULT 0)");
        // SQLite can use this index for lookups that constrain id, or id with member_id, but not
        // for member_id alone, because it is not the leading column.
        db.execSQL("CREATE INDEX tbl_bs_id_mem_id_type_add_time ON book_shelf(id,member_id,add_time)");
    }

}
