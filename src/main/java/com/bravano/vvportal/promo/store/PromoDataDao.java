/*
 * Stores one promotion record (ids, a time and a start and end time) in the encrypted promo
 * database, keyed by a fixed app_id and the current AppConfig.baseUrl. savePromoData replaces the
 * record and loadPromoData reads it back. Each call opens a session from PromoDatabase with
 * getDbKey and closes the database in finally. Exceptions are logged rather than thrown.
 */
package com.bravano.vvportal.promo.store;

import android.content.ContentValues;

import com.bravano.vvportal.bookui.AppConfig;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.promo.model.PromoData;

import net.sqlcipher.Cursor;

public class PromoDataDao {
    private static volatile PromoDataDao instance;

    private PromoDataDao() {}

    public static PromoDataDao getInstance() {
        if (instance == null) {
            synchronized (PromoDataDao.class) {
                if (instance == null) {
                    instance = new PromoDataDao();
                }
            }
        }
        return instance;
    }

    public void savePromoData(PromoData data) {
        PromoDbSession db = PromoDatabase.getInstance().getPromoSession(PromoDatabase.getDbKey());
        try {
            // Removing the existing row for this app_id and base URL before inserting keeps at
            // most one record per base URL from this path.
            db.delete("promo_data", "app_id =? AND base_url =?", new String[]{String.valueOf(1490604340), AppConfig.baseUrl});
            ContentValues cv = new ContentValues();
            cv.put("app_id", 1490604340);
            cv.put("base_url", AppConfig.baseUrl);
            cv.put("c_id", data.cId);
            cv.put("c_u_id", data.cUId);
            // The three time values are stored as they are given and read back with getString, so
            // callers get text whatever type was saved.
            cv.put("time", data.time);
            cv.put("start_time", data.startTime);
            cv.put("end_time", data.endTime);
            db.insert("promo_data", "app_id", cv);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            PromoDatabase.getInstance().closeDatabase();
        }
    }

    /**
     * Returns a new PromoData in every case; when no row exists, the cursor is null or the query
     * fails, all five fields keep their defaults. A second matching row would be ignored.
     */
    public PromoData loadPromoData() {
        PromoData pd = new PromoData();

        PromoDbSession db = PromoDatabase.getInstance().getPromoSession(PromoDatabase.getDbKey());
        try {
            Cursor cursor = db.query("promo_data",
                    null,
                    "app_id =? AND base_url =?",
                    new String[]{String.valueOf(1490604340), AppConfig.baseUrl},
                    null, null, null);
            if (cursor != null)
                if (cursor.moveToNext()) {
                    pd.cId = cursor.getString(cursor.getColumnIndex("c_id"));
                    pd.cUId = cursor.getString(cursor.getColumnIndex("c_u_id"));
                    pd.time = cursor.getString(cursor.getColumnIndex("time"));
                    pd.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                    pd.endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                }
            db.closeCursor(cursor);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            PromoDatabase.getInstance().closeDatabase();
        }
        return pd;
    }
}
