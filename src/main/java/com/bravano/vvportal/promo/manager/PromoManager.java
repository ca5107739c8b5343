package com.bravano.vvportal.promo.manager;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.promo.model.PromoResult;

/** Keeps the result of the member's last promotion request, one row a member in promo_result. */
public class PromoManager {

    private static volatile PromoManager instance;

    private PromoManager() {
    }

    public static PromoManager getInstance() {
        if (instance == null) {
            synchronized (PromoManager.class) {
                if (instance == null) {
                    instance = new PromoManager();
                }
            }
        }
        return instance;
    }

    public void saveResult(DbConnection db, PromoResult result, int userId) {
        db.delete("promo_result", "user_id =?", new String[]{String.valueOf(userId)});
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("price", result.price);
        db.insert("promo_result", null, cv);
    }
}
