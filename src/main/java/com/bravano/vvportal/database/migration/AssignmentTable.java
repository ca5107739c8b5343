/*
 * Creates the assignment table with assignment_id as its primary key, the only table in these
 * files that declares one.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class AssignmentTable {

    public static void create(SQLiteDatabase db) {
        // Because assignment_id is the primary key, a plain insert that reuses an existing
        // assignment_id fails with a constraint error instead of adding a second row.
        db.execSQL("CREATE TABLE assignment(" +
                "assignment_id INTEGER DEFAULT 0 PRIMARY KEY," +
                "assignment_name TEXT DEFAULT ''," +
                "assignment_action INTEGER DEFAULT 0," +
                "assignment_type INTEGER DEFAULT 0," +
                "assignment_cycle INTEGER DEFAULT 0," +
                "assignment_time_status INTEGER DEFAULT 0," +
                "assignment_time_start INTEGER DEFAULT 0," +
                "assignment_time_end INTEGER DEFAULT 0," +
                "assignment_bp INTEGER DEFAULT 0," +
                "assignment_bp_freq INTEGER DEFAULT 0," +
                "assignment_bp_status INTEGER DEFAULT 0," +
                "assignment_bp_limit INTEGER DEFAULT 0," +
                "assignment_desc TEXT DEFAULT '')");
    }

}
