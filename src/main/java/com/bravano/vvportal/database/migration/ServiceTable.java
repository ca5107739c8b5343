/*
 * Creates the service table of per-member service entries with title, date, content, url, read
 * type and type, indexed on service_id and service_member_id.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class ServiceTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE service(service_id INTEGER DEFAULT 0," +
                "service_member_id INTEGER DEFAULT 0," +
                "service_title TEXT DEFAULT ''," +
                "service_date INTEGER DEFAULT 0," +
                "service_content TEXT DEFAULT ''," +
                "service_url TEXT DEFAULT ''," +
                "service_read_type INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_service_id_mi ON service(service_id,service_member_id)");
    }

    /**
     * For upgrades only: a table made by createTable already has service_type, so running this on
     * it fails with a duplicate column.
     */
    public static void addTypeColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE service ADD service_type INTEGER DEFAULT 0");
    }
}
