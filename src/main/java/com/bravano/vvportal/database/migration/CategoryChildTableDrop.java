/*
 * Drops the category_child table and fails if that table does not exist.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class CategoryChildTableDrop {

    public static void drop(SQLiteDatabase db) {
        db.execSQL(" DROP TABLE category_child");
    }

}
