/*
 * Creates search_record, which holds a member's search words with their times, indexed on
 * member_id and search_time.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class SearchRecordTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search_record(member_id INTEGER DEFAULT 0," +
                "search_word TEXT DEFAULT ''," +
                "search_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_search_record_mem_id_search_time ON search_record(member_id,search_time)");
    }
}
