/*
 * Creates the channel table, which holds each channel's id, name and place in the order, and names
 * its columns.
 */
package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

public class ChannelTable {
    public static void createTable(SQLiteDatabase db) {
        // No key or uniqueness is declared, so inserting the same channel_id twice gives two rows.
        db.execSQL("CREATE TABLE channel(channel_id INTEGER DEFAULT 0" +
                ",channel_name TEXT DEFAULT ''" +
                ",channel_order INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "channel";
    public static final String channel_id = "channel_id";
    public static final String channel_name = "channel_name";
    public static final String channel_order = "channel_order";
}
