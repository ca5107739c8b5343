/*
 * Creates read_record, which holds member id, book id, last page number and last read time, with a
 * composite index on book_id, member_id and last_read_time.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class ReadRecordTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE read_record(member_id INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT 0," +
                "last_page_no INTEGER DEFAULT 0," +
                "last_read_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_read_rec_id_mem_id_time ON read_record(book_id,member_id,last_read_time)");
    }
}
