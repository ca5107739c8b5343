/*
 * Creates the baby_info table and then an index on baby_uid, so lookups by that column need not
 * scan the whole table.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class BabyInfoTable {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE baby_info(" +
                "baby_stage INTEGER DEFAULT 0," +
                "baby_uid INTEGER DEFAULT 0," +
                "baby_due_date INTEGER DEFAULT 0," +
                "baby_ges_week INTEGER DEFAULT 0," +
                "baby_sex INTEGER DEFAULT 0," +
                "baby_birthday INTEGER DEFAULT 0," +
                "baby_nickname TEXT DEFAULT ''," +
                "baby_blood_type TEXT DEFAULT ''," +
                "baby_rare_disease TEXT DEFAULT '')");
        // The index has to come after the table because it names baby_uid; it is not unique, so
        // one baby_uid may still appear in several rows.
        db.execSQL("CREATE INDEX tbl_baby_info_id ON baby_info(baby_uid)");
    }

}
