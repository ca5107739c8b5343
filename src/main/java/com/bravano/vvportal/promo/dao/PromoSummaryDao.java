/*
 * Writes a member's promotion summary to promo_summary through a lazily created singleton. save
 * deletes the member's row before inserting the new one, so repeated saves keep one row per
 * member.
 */
package com.bravano.vvportal.promo.dao;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.promo.model.PromoSummary;

/** The member's promotion account summary, one row a member in promo_summary. */
public class PromoSummaryDao {

    private static volatile PromoSummaryDao instance;

    private PromoSummaryDao() {
    }

    public static PromoSummaryDao getInstance() {
        if (instance == null) {
            synchronized (PromoSummaryDao.class) {
                if (instance == null) {
                    instance = new PromoSummaryDao();
                }
            }
        }
        return instance;
    }

    public void save(DbConnection db, PromoSummary summary, int userId) {
        // Deleting before inserting replaces the old summary; for userId 7 the where argument is
        // "7".
        db.delete("promo_summary", "user_id =?", new String[]{String.valueOf(userId)});
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("remainder_amount", summary.remainderAmount);
        cv.put("rebate_total", summary.rebateTotal);
        cv.put("cash_total", summary.cashTotal);
        cv.put("this_month_rebate", summary.thisMonthRebate);
        db.insert("promo_summary", null, cv);
    }
}
