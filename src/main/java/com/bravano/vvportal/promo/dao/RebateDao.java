/*
 * Replaces a member's rebate records in promo_rebate. The singleton's saveAll deletes all of that
 * member's rows, then inserts one row per PromoItem carrying its id, title, kind, cover, author,
 * category, book and pay types, time, extra data and price.
 */
package com.bravano.vvportal.promo.dao;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.promo.model.PromoItem;

import java.util.List;

/** The member's rebates (the purchases of others that earned them a rebate), in promo_rebate. */
public class RebateDao {

    private static volatile RebateDao instance;

    private RebateDao() {
    }

    public static RebateDao getInstance() {
        if (instance == null) {
            synchronized (RebateDao.class) {
                if (instance == null) {
                    instance = new RebateDao();
                }
            }
        }
        return instance;
    }

    /** Replaces the member's rebates with the list. */
    public void saveAll(DbConnection db, List<PromoItem> list, int userId) {
        // An empty list leaves the member with no rebate rows, because the delete runs whatever
        // the list holds.
        db.delete("promo_rebate", "user_id =?", new String[]{String.valueOf(userId)});
        ContentValues cv = new ContentValues();
        for (PromoItem item : list) {
            // One ContentValues is reused for every row, so it is cleared before each item is
            // filled.
            cv.clear();
            cv.put("user_id", userId);
            cv.put("id", item.id);
            cv.put("title", item.title);
            cv.put("kind", item.kind);
            cv.put("cover_url", item.coverUrl);
            cv.put("author", item.author);
            cv.put("category", item.category);
            cv.put("book_type", item.bookType);
            cv.put("pay_type", item.payType);
            cv.put("time", item.timestamp);
            cv.put("extra", item.extra);
            cv.put("price", item.price);
            db.insert("promo_rebate", null, cv);
        }
    }
}
