/*
 * Creates the app_ad table in a single statement with no primary key or index, so nothing in the
 * schema stops duplicate rows.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class AppAdTable {

    public static void create(SQLiteDatabase db) {
        // Every column has a default, so an insert that names only some columns stores 0 or an
        // empty string in the rest; the statement fails if app_ad already exists.
        db.execSQL("CREATE TABLE app_ad(" +
                "link_url TEXT DEFAULT ''," +
                "image_url_full TEXT DEFAULT ''," +
                "image_url TEXT DEFAULT ''," +
                "image_url_pad TEXT DEFAULT ''," +
                "duration INTEGER DEFAULT 0," +
                "skip_status INTEGER DEFAULT 0," +
                "bg_call INTEGER DEFAULT 0," +
                "re_open INTEGER DEFAULT 0," +
                "bg_duration INTEGER DEFAULT 0," +
                "link_status INTEGER DEFAULT 0," +
                "logo_status INTEGER DEFAULT 0," +
                "logo_url TEXT DEFAULT ''," +
                "memo INTEGER DEFAULT 0)");
    }

}
