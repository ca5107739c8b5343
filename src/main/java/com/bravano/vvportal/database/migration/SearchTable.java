/*
 * Creates the one-column search table, whose search_keyword defaults to an empty string.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class SearchTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search(search_keyword TEXT DEFAULT '')");
    }
}
