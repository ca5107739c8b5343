/*
 * Creates the assignment_action table, whose rows carry an assignment_id and a user_id but no
 * primary key, unique constraint or index, so several rows for the same pair are allowed.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class AssignmentActionTable {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE assignment_action(" +
                "assignment_id INTEGER DEFAULT 0," +
                "action_count INTEGER DEFAULT 0," +
                "action_time_last INTEGER DEFAULT 0," +
                "action_time_last_count INTEGER DEFAULT 0," +
                "action_point_last INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "user_id INTEGER DEFAULT 0)");
    }

}
