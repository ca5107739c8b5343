package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * viewer_config holds the viewer's settings as key and value. It first appears at version 17.
 */
public class ViewerConfigTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE viewer_config(config_key TEXT DEFAULT ''" +
                ",config_value TEXT DEFAULT '')");
    }

    public static final String TABLE_NAME = "viewer_config";
    public static final String config_key = "config_key";
    public static final String config_value = "config_value";
}
