/*
 * Creates rel_web_url_series in either its current seven-column form or its five-column form, and
 * can bring the five-column form up to the current columns. Both create methods build the same
 * index name, so only one of them can run against a given database.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class RelWebUrlSeriesTable {
    public static void createTable(SQLiteDatabase db) {
        // A new table defaults app_id to 1490604340, while rows added to an upgraded table get
        // app_id 0 from addAppAndStatusColumns.
        db.execSQL("CREATE TABLE rel_web_url_series(web_url_id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,web_order INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0,series_secondary_status INTEGER DEFAULT 0,app_id INTEGER  DEFAULT 1490604340)");
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(web_url_id,series_id,service_id,service_type)");
    }

    // older schema without the app_id and series_secondary_status columns
    public static void createLegacyTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rel_web_url_series(web_url_id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,web_order INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(web_url_id,series_id,service_id,service_type)");
    }

    /**
     * Valid only on the legacy table: on the current table both columns already exist, so ALTER
     * TABLE fails on a duplicate column.
     */
    public static void addAppAndStatusColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE rel_web_url_series ADD app_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE rel_web_url_series ADD series_secondary_status INTEGER DEFAULT 0");
    }
}
