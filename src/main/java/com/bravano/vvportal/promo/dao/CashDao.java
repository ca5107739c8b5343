/*
 * Stores a member's cash withdrawals in promo_cash through a lazily created singleton: saveAll
 * takes an open DbConnection from the caller, deletes that member's rows and then inserts one row
 * per list item with its time and price.
 */
package com.bravano.vvportal.promo.dao;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.promo.model.PromoItem;

import java.util.List;

/** The cash the member has drawn from their rebates, in promo_cash. */
public class CashDao {

    /**
     * Volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile CashDao instance;

    private CashDao() {
    }

    public static CashDao getInstance() {
        if (instance == null) {
            synchronized (CashDao.class) {
                if (instance == null) {
                    instance = new CashDao();
                }
            }
        }
        return instance;
    }

    /** Replaces the member's cash entries with the list. */
    public void saveAll(DbConnection db, List<PromoItem> list, int userId) {
        db.delete("promo_cash", "user_id =?", new String[]{String.valueOf(userId)});
        ContentValues cv = new ContentValues();
        for (PromoItem item : list) {
            // One ContentValues is reused for every row, so it is cleared before each item is
            // filled.
            cv.clear();
            cv.put("user_id", userId);
            cv.put("time", item.timestamp);
            cv.put("price", item.price);
            db.insert("promo_cash", null, cv);
        }
    }
}
