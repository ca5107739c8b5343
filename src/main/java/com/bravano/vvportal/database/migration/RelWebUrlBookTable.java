/*
 * Creates rel_web_url_book, which links web_url_id to book_id with order and service fields,
 * indexed on web_url_id, book_id, service_id and service_type.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class RelWebUrlBookTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rel_web_url_book(web_url_id INTEGER DEFAULT 0,book_id INTEGER DEFAULT 0,web_order INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_rel_web_url_book_id_ty_or_st_si ON rel_web_url_book(web_url_id,book_id,service_id,service_type)");
    }
}
