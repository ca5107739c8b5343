/*
 * createTable builds the current group_info with all four columns, while the upgrade steps add one
 * column each to tables built by older versions. A new database takes only createTable, because
 * adding a column that already exists makes ALTER TABLE fail.
 */
package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * group_info holds the book groups. GROUP is an SQL keyword, so the table is not named after the
 * class.
 */
public class GroupTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE group_info(group_id INTEGER DEFAULT 0" +
                ",group_name TEXT DEFAULT ''" +
                ",group_order INTEGER DEFAULT 0" +
                ",group_cover_url TEXT DEFAULT '')");
    }

    /**
     * group_order is already in createTable, so this step is only for tables created before
     * version 2.
     */
    public static void upgradeToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE group_info ADD group_order INTEGER DEFAULT 0");
    }

    /**
     * Only for tables created before version 15; existing rows get '' as their cover URL.
     */
    public static void upgradeToVersion15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE group_info ADD group_cover_url TEXT DEFAULT ''");
    }

    public static final String TABLE_NAME = "group_info";
    public static final String group_id = "group_id";
    public static final String group_name = "group_name";
    public static final String group_order = "group_order";
    public static final String group_cover_url = "group_cover_url";
}
