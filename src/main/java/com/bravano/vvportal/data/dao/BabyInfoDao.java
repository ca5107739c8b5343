/*
 * Persists the current member's baby record in the baby_info table, keyed by the id of
 * VVPApplication.instance.user rather than by any field of the Baby. getBabyInfo reads that row
 * and attaches the growth record that GrowthRecordDao loads through the same connection.
 * saveBabyInfo replaces the row with the given Baby. Both methods need a logged-in user to be set
 * before they are called.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.model.Baby;
import com.bravano.vvportal.baby.model.BabyProfile;
import com.bravano.vvportal.data.db.pool.DbConnection;

public class BabyInfoDao {

    /**
     * Volatile so that the double-checked locking in getInstance hands out only a fully built
     * instance.
     */
    private static volatile BabyInfoDao instance;

    private BabyInfoDao() {
    }

    public static BabyInfoDao getInstance() {
        if (instance == null) {
            synchronized (BabyInfoDao.class) {
                if (instance == null) {
                    instance = new BabyInfoDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the current member has no stored row. VVPApplication.instance.user must
     * be set, because its id is read without a check.
     */
    public Baby getBabyInfo(DbConnection dbConnection) {
        Baby baby = null;
        Cursor cursor;

        cursor = dbConnection.query(
                "baby_info",
                null,
                "baby_uid =?",
                new String[]{String.valueOf(VVPApplication.instance.user.id)},
                null,
                null,
                null
        );

        if (cursor != null && cursor.moveToNext()) {
            // The growth record is fetched only when a baby row exists, and it uses this same
            // connection while the cursor is still open.
            BabyProfile babyProfile = GrowthRecordDao.getInstance().getGrowthRecord(dbConnection);
            // The ninth constructor argument is always null here, and the rare disease value is
            // not given to the constructor but set afterwards from its own column.
            baby = new Baby(
                    VVPApplication.instance.user.id,
                    cursor.getInt(cursor.getColumnIndex("baby_stage")),
                    cursor.getLong(cursor.getColumnIndex("baby_due_date")),
                    cursor.getInt(cursor.getColumnIndex("baby_ges_week")),
                    cursor.getInt(cursor.getColumnIndex("baby_sex")),
                    cursor.getLong(cursor.getColumnIndex("baby_birthday")),
                    cursor.getString(cursor.getColumnIndex("baby_nickname")),
                    cursor.getString(cursor.getColumnIndex("baby_blood_type")),
                    null,
                    babyProfile
            );

            baby.setRareDisease(cursor.getString(cursor.getColumnIndex("baby_rare_disease")));
        }
        dbConnection.closeCursor(cursor);

        return baby;
    }

    public void saveBabyInfo(DbConnection dbConnection, Baby baby) {
        // Deleting and then inserting on the member id keeps one row per member; the Baby's own
        // fields play no part in choosing which row is replaced.
        dbConnection.delete(
                "baby_info",
                "baby_uid =?",
                new String[]{String.valueOf(VVPApplication.instance.user.id)}
        );

        ContentValues cv = new ContentValues();
        cv.put("baby_uid", VVPApplication.instance.user.id);
        cv.put("baby_stage", baby.stage);
        cv.put("baby_due_date", baby.dueDate);
        cv.put("baby_ges_week", baby.gestationWeek);
        cv.put("baby_sex", baby.sex);
        cv.put("baby_birthday", baby.birthday);
        cv.put("baby_nickname", baby.nickname);
        cv.put("baby_blood_type", baby.bloodType);
        cv.put("baby_rare_disease", baby.getRareDisease());

        dbConnection.insert(
                "baby_info",
                null,
                cv);
    }
}
