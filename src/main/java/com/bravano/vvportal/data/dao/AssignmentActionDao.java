/*
 * Stores per-user progress for an assignment in the assignment_action table, one row for each pair
 * of assignment id and user id. getAction loads that row or builds a zeroed default, and
 * saveAction writes an AssignmentAction back by deleting the pair's old row and inserting a fresh
 * one. The default that getAction builds is persisted only once it is passed to saveAction, so
 * reading alone never creates a row.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.geometry.AssignmentAction;

public class AssignmentActionDao {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AssignmentActionDao instance;

    private AssignmentActionDao() {
    }

    public static AssignmentActionDao getInstance() {
        if (instance == null) {
            synchronized (AssignmentActionDao.class) {
                if (instance == null) {
                    instance = new AssignmentActionDao();
                }
            }
        }
        return instance;
    }

    /**
     * Never returns null: a missing row or a null cursor yields a new AssignmentAction whose
     * count, last time, last count and last point are all 0, with actionTime set to the current
     * clock in milliseconds.
     */
    public AssignmentAction getAction(DbConnection dbConnection, int assignmentId, int userId) {
        AssignmentAction assignmentAction = null;
        Cursor cursor = dbConnection.query(
                "assignment_action",
                null,
                "assignment_id =? AND user_id =?",
                new String[]{String.valueOf(assignmentId), String.valueOf(userId)},
                null,
                null,
                null,
                null);

        // Only the first matching row is read; when every save goes through saveAction there is
        // just one row for each pair.
        if (cursor != null && cursor.moveToNext()) {
            int actionCount = cursor.getInt(cursor.getColumnIndex("action_count"));
            long actionTimeLast = cursor.getLong(cursor.getColumnIndex("action_time_last"));
            int actionTimeLastCount = cursor.getInt(cursor.getColumnIndex("action_time_last_count"));
            int actionPointLast = cursor.getInt(cursor.getColumnIndex("action_point_last"));
            long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));

            assignmentAction = new AssignmentAction(
                    assignmentId,
                    actionCount,
                    actionTimeLast,
                    actionTimeLastCount,
                    actionPointLast,
                    actionTime,
                    userId);
        }

        dbConnection.closeCursor(cursor);

        if (assignmentAction == null) {
            assignmentAction = new AssignmentAction(
                    assignmentId,
                    0,
                    0,
                    0,
                    0,
                    System.currentTimeMillis(),
                    userId);
        }

        return assignmentAction;
    }

    public void saveAction(DbConnection dbConnection, AssignmentAction assignmentAction) {
        // Deleting by the same two keys before inserting keeps a single row per assignment and
        // user instead of piling up duplicates; the first time a pair is saved the delete matches
        // nothing.
        dbConnection.delete(
                "assignment_action",
                "assignment_id =? AND user_id =?",
                new String[]{String.valueOf(assignmentAction.assignmentId), String.valueOf(assignmentAction.userId)});

        ContentValues cv = new ContentValues();
        cv.put("assignment_id", assignmentAction.assignmentId);
        cv.put("action_time", assignmentAction.actionTime);
        cv.put("action_count", assignmentAction.actionCount);
        cv.put("action_time_last", assignmentAction.actionTimeLast);
        cv.put("action_time_last_count", assignmentAction.actionTimeLastCount);
        cv.put("action_point_last", assignmentAction.actionPointLast);
        cv.put("user_id", assignmentAction.userId);

        dbConnection.insert(
                "assignment_action",
                null,
                cv);
    }
}
