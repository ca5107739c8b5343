/*
 * Caches the lesson list in the assignment table through a DbConnection supplied by the caller.
 * saveAssignmentList wipes the table and inserts one row per LessonItem. getAssignmentList reads
 * every row back into LessonItem objects with nested Availability, Size and Span values. Both
 * methods share a fixed pairing between columns and fields that does not follow their names, so a
 * change on one side must be mirrored on the other.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.response.ContentResponse.LessonItem;

import java.util.ArrayList;
import java.util.List;

public class AssignmentDao {

    /**
     * Volatile so that the double-checked locking in getInstance never exposes a half-built
     * instance.
     */
    private static volatile AssignmentDao instance;

    private AssignmentDao() {
    }

    public static AssignmentDao getInstance() {
        if (instance == null) {
            synchronized (AssignmentDao.class) {
                if (instance == null) {
                    instance = new AssignmentDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty list when the cursor is null or the table has no rows; no ordering is
     * requested, so rows come back in database order.
     */
    public List<LessonItem> getAssignmentList(DbConnection dbConnection) {
        List<LessonItem> list = new ArrayList<>();

        Cursor cursor = dbConnection.query(
                "assignment",
                null,
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns map onto fields by position in the save method rather than by name: for
                // example assignment_action feeds itemType, assignment_bp and assignment_bp_freq
                // feed the Size width and height, and assignment_bp_status and assignment_bp_limit
                // feed the Span start and end.
                int itemId = cursor.getInt(cursor.getColumnIndex("assignment_id"));
                String itemName = cursor.getString(cursor.getColumnIndex("assignment_name"));
                int itemType = cursor.getInt(cursor.getColumnIndex("assignment_action"));
                int sequence = cursor.getInt(cursor.getColumnIndex("assignment_type"));
                int visibility = cursor.getInt(cursor.getColumnIndex("assignment_cycle"));
                int accessType = cursor.getInt(cursor.getColumnIndex("assignment_time_status"));
                long startTime = cursor.getLong(cursor.getColumnIndex("assignment_time_start"));
                long endTime = cursor.getLong(cursor.getColumnIndex("assignment_time_end"));
                int width = cursor.getInt(cursor.getColumnIndex("assignment_bp"));
                int height = cursor.getInt(cursor.getColumnIndex("assignment_bp_freq"));
                int start = cursor.getInt(cursor.getColumnIndex("assignment_bp_status"));
                int end = cursor.getInt(cursor.getColumnIndex("assignment_bp_limit"));
                String caption = cursor.getString(cursor.getColumnIndex("assignment_desc"));

                // Availability is built from assignment_time_status, assignment_time_start and
                // assignment_time_end, the same three columns that saveAssignmentList fills from
                // lessonItem.availability.
                list.add(new LessonItem(
                        itemId,
                        itemName,
                        itemType,
                        sequence,
                        visibility,
                        new LessonItem.Availability(accessType, startTime, endTime),
                        new LessonItem.Size(width, height),
                        new LessonItem.Span(start, end),
                        caption));
            }
        }

        dbConnection.closeCursor(cursor);
        return list;
    }

    public void saveAssignmentList(DbConnection dbConnection, List<LessonItem> list) {
        // The "1=1" clause matches every row, so the stored list is fully replaced and an empty
        // input clears the table.
        dbConnection.delete(
                "assignment",
                "1=1",
                (String[]) null);

        // One ContentValues is cleared and refilled for each item, so each insert carries only the
        // current lesson's columns.
        ContentValues cv = new ContentValues();
        for (LessonItem lessonItem : list) {
            cv.clear();
            cv.put("assignment_id", lessonItem.itemId);
            cv.put("assignment_name", lessonItem.itemName);
            cv.put("assignment_action", lessonItem.itemType);
            cv.put("assignment_type", lessonItem.sequence);
            cv.put("assignment_cycle", lessonItem.visibility);
            cv.put("assignment_time_status", lessonItem.availability.accessType);
            cv.put("assignment_time_start", lessonItem.availability.startTime);
            cv.put("assignment_time_end", lessonItem.availability.endTime);
            // media.width and media.height go into the columns that getAssignmentList passes to
            // LessonItem.Size; availability, media and span are all dereferenced and must be
            // non-null.
            cv.put("assignment_bp", lessonItem.media.width);
            cv.put("assignment_bp_freq", lessonItem.media.height);
            cv.put("assignment_bp_status", lessonItem.span.start);
            cv.put("assignment_bp_limit", lessonItem.span.end);
            cv.put("assignment_desc", lessonItem.caption);

            dbConnection.insert(
                    "assignment",
                    null,
                    cv);
        }
    }
}
