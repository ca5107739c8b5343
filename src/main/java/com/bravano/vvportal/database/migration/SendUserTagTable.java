/*
 * Creates send_user_tag with user id, service id and service type columns, each defaulting to 0;
 * no key or index is declared.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class SendUserTagTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE send_user_tag(sut_user_id INTEGER DEFAULT 0," +
                "sut_service_id INTEGER DEFAULT 0," +
                "sut_service_type INTEGER DEFAULT 0)");
    }
}
