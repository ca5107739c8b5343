/*
 * Creates series_channel_api_time, or separately series_channel_api_time_new, both with page_id,
 * target_app_id and time columns defaulting to 0.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class SeriesChannelApiTimeTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series_channel_api_time(page_id INTEGER DEFAULT 0,target_app_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0)");
    }

    /**
     * Same schema under the _new name, so both tables can exist side by side.
     */
    public static void createNewTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series_channel_api_time_new(page_id INTEGER DEFAULT 0,target_app_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0)");
    }
}
