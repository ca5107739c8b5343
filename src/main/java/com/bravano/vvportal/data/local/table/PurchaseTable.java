package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * purchase holds what a member has bought. item_type tells a book from a series, as PurchaseDao
 * does with its type argument.
 */
public class PurchaseTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase(user_id INTEGER DEFAULT 0" +
                ",item_id INTEGER DEFAULT 0" +
                ",item_type INTEGER DEFAULT 0" +
                ",buy_time INTEGER DEFAULT 0)");
    }

    public static void upgradeToVersion4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE purchase ADD item_type INTEGER DEFAULT 0");
    }

    public static final String TABLE_NAME = "purchase";
    public static final String user_id = "user_id";
    public static final String item_id = "item_id";
    public static final String item_type = "item_type";
    public static final String buy_time = "buy_time";
}
