/*
 * Stores one distributor and promotion id pair in the encrypted promo database, keyed by a fixed
 * app_id and the current AppConfig.baseUrl. Each call opens a session from PromoDatabase with the
 * key from getDbKey and closes the database in finally, so no session is held between calls.
 * Exceptions in either direction are logged and swallowed, and callers get no signal.
 */
package com.bravano.vvportal.promo.store;

import android.content.ContentValues;

import com.bravano.vvportal.bookui.AppConfig;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.promo.model.DistributorPromo;

import net.sqlcipher.Cursor;

public class DistributorDao {
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile DistributorDao instance;

    private DistributorDao() {

    }

    public static DistributorDao getInstance() {
        if (instance == null) {
            synchronized (DistributorDao.class) {
                if (instance == null) {
                    instance = new DistributorDao();
                }
            }
        }
        return instance;
    }

    public void saveDistributor(DistributorPromo d) {

        PromoDbSession db = PromoDatabase.getInstance().getPromoSession(PromoDatabase.getDbKey());
        try {
            // Deleting rows under the same app_id and base URL first turns the insert into a
            // replace, so each base URL keeps a single stored pair.
            db.delete("distributor_data", "app_id =? AND base_url =?", new String[]{String.valueOf(1490604340), AppConfig.baseUrl});
            ContentValues cv = new ContentValues();
            cv.put("app_id", 1490604340);
            cv.put("base_url", AppConfig.baseUrl);
            cv.put("distributor_id", d.distributorId);
            cv.put("promotion_id", d.promotionId);
            db.insert("distributor_data", "app_id", cv);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            PromoDatabase.getInstance().closeDatabase();
        }
    }

    /**
     * Always returns a new object, even when no row matches, the cursor is null or the query
     * throws; its fields then keep their defaults. Only the first matching row is read.
     */
    public DistributorPromo loadDistributor() {
        DistributorPromo dp = new DistributorPromo();

        PromoDbSession db = PromoDatabase.getInstance().getPromoSession(PromoDatabase.getDbKey());
        try {
            Cursor cursor = db.query("distributor_data",
                    null,
                    "app_id =? AND base_url =?",
                    new String[]{String.valueOf(1490604340), AppConfig.baseUrl},
                    null, null, null);
            if (cursor != null)
                if (cursor.moveToNext()) {
                    dp.distributorId = cursor.getString(cursor.getColumnIndex("distributor_id"));
                    dp.promotionId = cursor.getString(cursor.getColumnIndex("promotion_id"));
                }
            db.closeCursor(cursor);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            PromoDatabase.getInstance().closeDatabase();
        }
        return dp;
    }
}
