/*
 * Creates a three-column message table and names its columns for queries; the constants must match
 * the names in the CREATE statement, since callers build SQL from them.
 */
package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

public class MessageTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message(message_id INTEGER DEFAULT 0" +
                ",message_title TEXT DEFAULT ''" +
                ",message_content TEXT DEFAULT '')");
    }

    public static final String TABLE_NAME = "message";
    public static final String message_id = "message_id";
    public static final String message_title = "message_title";
    public static final String message_content = "message_content";
}
