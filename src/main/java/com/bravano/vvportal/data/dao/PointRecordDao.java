/*
 * Keeps a local list of point records (assignment id, user id, point) in point_record. The table
 * is wiped as a whole, appended to by savePointRecords and read back in full. Nothing is filtered
 * by user.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.entity.PointRecord;

import java.util.ArrayList;
import java.util.List;

public class PointRecordDao {

    private static volatile PointRecordDao instance;

    private PointRecordDao() {
    }

    public static PointRecordDao getInstance() {
        if (instance == null) {
            synchronized (PointRecordDao.class) {
                if (instance == null) {
                    instance = new PointRecordDao();
                }
            }
        }

        return instance;
    }

    public void clearPointRecords(DbConnection dc) {
        // The "1=1" clause matches every row, so records of all users are removed.
        dc.delete("point_record", "1=1", null);
    }

    /**
     * Appends only; rows already present stay, so replacing the set needs clearPointRecords first.
     */
    public void savePointRecords(DbConnection dc, List<PointRecord> ptList) {
        ContentValues values = new ContentValues();
        for (PointRecord pt : ptList) {
            // The shared ContentValues is cleared per record so no field carries over.
            values.clear();
            values.put("assignment_id", pt.assignmentId);
            values.put("user_id", pt.userId);
            values.put("point", pt.point);
            dc.insert("point_record", null, values);
        }
    }

    public List<PointRecord> getPointRecords(DbConnection dc) {
        List<PointRecord> ptList = new ArrayList<>();
        // No filter and no ordering; rows come back in whatever order the database returns.
        Cursor c = dc.query("point_record", null, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Arguments go as user_id, point, assignment_id, which is a different order from
                // the insert, so this must follow PointRecord's constructor.
                ptList.add(
                        new PointRecord(
                                c.getInt(c.getColumnIndex("user_id")),
                                c.getInt(c.getColumnIndex("point")),
                                c.getInt(c.getColumnIndex("assignment_id"))
                        )
                );
            }
        }
        dc.closeCursor(c);
        return ptList;
    }
}
