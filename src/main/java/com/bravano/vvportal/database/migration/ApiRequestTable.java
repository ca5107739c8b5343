/*
 * Creates the api_request table and seeds it with rows keyed by api_id, each with an interval of
 * 1000 * 60 * 60 = 3,600,000. No seeded row sets local_time, so it starts at its default of 0.
 */
package com.bravano.vvportal.database.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class ApiRequestTable {
    public static void createTable(SQLiteDatabase db) {
        // api_id is the primary key, so each id can hold only one row.
        db.execSQL("CREATE TABLE api_request(api_id INTEGER DEFAULT 0 PRIMARY KEY" +
                ",api_interval_time INTEGER DEFAULT 0" +
                ",local_time INTEGER DEFAULT 0)");
    }

    /**
     * Seeds the eleven ids 0 through 10, inserting 8 first.
     */
    public static void insertDefaultRows(SQLiteDatabase db) {
        insertRow(db, 8, 1000 * 60 * 60);
        insertRow(db, 0, 1000 * 60 * 60);
        insertRow(db, 1, 1000 * 60 * 60);
        insertRow(db, 2, 1000 * 60 * 60);
        insertRow(db, 3, 1000 * 60 * 60);
        insertRow(db, 4, 1000 * 60 * 60);
        insertRow(db, 5, 1000 * 60 * 60);
        insertRow(db, 6, 1000 * 60 * 60);
        insertRow(db, 7, 1000 * 60 * 60);
        insertRow(db, 9, 1000 * 60 * 60);
        insertRow(db, 10, 1000 * 60 * 60);
    }

    public static void insertExtraRow(SQLiteDatabase db) {
        insertRow(db, 10, 1000 * 60 * 60);
    }

    /**
     * Only two columns are set; local_time takes its column default.
     */
    private static void insertRow(SQLiteDatabase db, int apiId, int interval) {
        ContentValues cv = new ContentValues();
        cv.put(ApiRequestTable.api_id, apiId);
        cv.put(ApiRequestTable.api_interval_time, interval);
        db.insert(ApiRequestTable.TABLE_NAME, null, cv);
    }

    /**
     * These constants must match the column names written in createTable's SQL.
     */
    public static final String TABLE_NAME = "api_request";
    public static final String api_id = "api_id";
    public static final String api_interval_time = "api_interval_time";
}
