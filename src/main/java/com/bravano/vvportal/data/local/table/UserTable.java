/*
 * Creates the user table of an id and a name, with no key, so one user_id can occupy several rows.
 */
package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

public class UserTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user(user_id INTEGER DEFAULT 0" +
                ",user_name TEXT DEFAULT '')");
    }

    public static final String TABLE_NAME = "user";
    public static final String user_id = "user_id";
    public static final String user_name = "user_name";
}
