/*
 * Creates the app table with three defaulted columns and no key or index; like any plain CREATE
 * TABLE, it fails if app already exists.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class AppTable {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app(" +
                "app_token TEXT DEFAULT ''," +
                "app_create_time INTEGER DEFAULT 0," +
                "send_check INTEGER DEFAULT 0)");
    }

}
