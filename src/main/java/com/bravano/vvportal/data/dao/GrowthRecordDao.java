/*
 * Stores and reads growth measurements (weight, height, head circumference, creation time) in
 * growth_record, keyed by record id and member id. Reads come back newest first by gr_ct.
 * replaceGrowthRecords swaps the member's whole set for a given list, while the other writers
 * touch one record.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.model.BabyProfile;
import com.bravano.vvportal.data.db.pool.DbConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Growth records of the logged-in member. Every method except insertGrowthRecord reads
 * VVPApplication.instance.user, so a member must be set.
 */
public class GrowthRecordDao {

    /**
     * Lazily created singleton shared by callers; volatile for the double-checked getInstance.
     */
    private static volatile GrowthRecordDao instance;

    private GrowthRecordDao() {
    }

    public static GrowthRecordDao getInstance() {
        if (instance == null) {
            synchronized (GrowthRecordDao.class) {
                if (instance == null) {
                    instance = new GrowthRecordDao();
                }
            }
        }

        return instance;
    }

    /**
     * Returns only the newest record, taken from the first row of the gr_ct DESC ordering, or null
     * when the member has none.
     */
    public BabyProfile getGrowthRecord(DbConnection dc) {
        BabyProfile bp = null;
        Cursor c = dc.query("growth_record", null,
                "gr_user_id =?", new String[]{String.valueOf(VVPApplication.instance.user.id)},
                null, null, "gr_ct DESC ");
        if (c != null && c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("gr_id"));
            double weight = c.getDouble(c.getColumnIndex("gr_weight"));
            double height = c.getDouble(c.getColumnIndex("gr_height"));
            double headCircumference = c.getDouble(c.getColumnIndex("gr_head_cir"));
            long createdTime = c.getLong(c.getColumnIndex("gr_ct"));
            // The userId set here is the current member's id, which matches the row because the
            // query filtered on it.
            bp = new BabyProfile(id, VVPApplication.instance.user.id, weight, height, headCircumference, createdTime);
        }
        dc.closeCursor(c);
        return bp;
    }

    public void updateGrowthRecord(DbConnection dc, BabyProfile babyProfile) {
        // Both member and record id must match, so a record of another member with the same gr_id
        // is untouched; gr_id and gr_user_id themselves are never changed.
        String[] whereArgs = {String.valueOf(VVPApplication.instance.user.id), String.valueOf(babyProfile.id)};

        ContentValues values = new ContentValues();
        values.put("gr_weight", babyProfile.weight);
        values.put("gr_height", babyProfile.height);
        values.put("gr_head_cir", babyProfile.headCircumference);
        values.put("gr_ct", babyProfile.createTime);
        dc.update("growth_record", values, "gr_user_id =? AND gr_id =?", whereArgs);
    }

    public void replaceGrowthRecords(DbConnection dc, List<BabyProfile> bpList) {
        // Deletes all of the member's rows first, so an empty list leaves the member with no
        // records.
        dc.delete("growth_record", "gr_user_id =?", new String[]{String.valueOf(VVPApplication.instance.user.id)});
        ContentValues values = new ContentValues();
        for (BabyProfile bp : bpList) {
            // One ContentValues is reused, so it is cleared each pass to stop fields from one row
            // carrying into the next.
            values.clear();
            values.put("gr_id", bp.id);
            // Owner is forced to the current member, whatever bp.userId holds.
            values.put("gr_user_id", VVPApplication.instance.user.id);
            values.put("gr_weight", bp.weight);
            values.put("gr_height", bp.height);
            values.put("gr_head_cir", bp.headCircumference);
            values.put("gr_ct", bp.createTime);
            dc.insert("growth_record", null, values);
        }
    }

    /**
     * All of the member's records, newest first; empty when there are none or the cursor is null.
     */
    public List<BabyProfile> getAllGrowthRecords(DbConnection dc) {
        List<BabyProfile> bpList = new ArrayList<>();
        Cursor c = dc.query("growth_record", null,
                "gr_user_id =?", new String[]{String.valueOf(VVPApplication.instance.user.id)},
                null, null, "gr_ct DESC ");
        if (c != null) {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("gr_id"));
                double weight = c.getDouble(c.getColumnIndex("gr_weight"));
                double height = c.getDouble(c.getColumnIndex("gr_height"));
                double headCircumference = c.getDouble(c.getColumnIndex("gr_head_cir"));
                long createdTime = c.getLong(c.getColumnIndex("gr_ct"));
                BabyProfile bp = new BabyProfile(id, VVPApplication.instance.user.id, weight, height, headCircumference, createdTime);
                bpList.add(bp);
            }
        }
        dc.closeCursor(c);
        return bpList;
    }

    public void insertGrowthRecord(DbConnection dc, BabyProfile babyProfile) {
        ContentValues values = new ContentValues();
        values.put("gr_weight", babyProfile.weight);
        values.put("gr_height", babyProfile.height);
        values.put("gr_head_cir", babyProfile.headCircumference);
        values.put("gr_ct", babyProfile.createTime);
        values.put("gr_id", babyProfile.id);
        // Unlike the other writers, the owner comes from babyProfile.userId, so the caller decides
        // whose record this is.
        values.put("gr_user_id", babyProfile.userId);
        dc.insert("growth_record", null, values);
    }

    public void deleteGrowthRecord(DbConnection dc, BabyProfile babyProfile) {
        String[] whereArgs = {String.valueOf(VVPApplication.instance.user.id), String.valueOf(babyProfile.id)};
        // Deletes at most the records matching both member and id; no match leaves the table
        // unchanged.
        dc.delete("growth_record", "gr_user_id =? AND gr_id =?", whereArgs);
    }
}
