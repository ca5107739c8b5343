/*
 * Changes the category table: one method adds a cover URL column defaulting to an empty string,
 * and the other drops the whole table.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class CategoryTable {

    public static void addCoverUrlColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE category ADD category_cover_url TEXT DEFAULT ''");
    }

    public static void drop(SQLiteDatabase db) {
        db.execSQL(" DROP TABLE category");
    }
}
