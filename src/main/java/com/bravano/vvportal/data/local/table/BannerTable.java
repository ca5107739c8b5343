/*
 * Creates the banner table and names its columns: each banner has an image, a link and a place in
 * the order.
 */
package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

public class BannerTable {
    public static void createTable(SQLiteDatabase db) {
        // Every column has a default, so an insert that leaves a column out stores 0 or ''; there
        // is no primary key, so nothing stops two rows sharing a banner_id.
        db.execSQL("CREATE TABLE banner(banner_id INTEGER DEFAULT 0" +
                ",banner_image_url TEXT DEFAULT ''" +
                ",banner_link_url TEXT DEFAULT ''" +
                ",banner_order INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "banner";
    public static final String banner_id = "banner_id";
    public static final String banner_image_url = "banner_image_url";
    public static final String banner_link_url = "banner_link_url";
    public static final String banner_order = "banner_order";
}
