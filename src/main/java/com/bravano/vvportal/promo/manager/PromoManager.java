package com.bravano.vvportal.promo.manager;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.entity.PayOrder;
import com.bravano.vvportal.promo.model.DistributorPromo;
import com.bravano.vvportal.promo.model.PromoData;
import com.bravano.vvportal.promo.model.PromoResult;
import com.bravano.vvportal.promo.store.DistributorDao;
import com.bravano.vvportal.promo.store.PromoDataDao;

/**
 * Keeps the result of the member's last promotion request, one row a member in promo_result, and
 * the promotion of the member's last order in the promo database.
 */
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

    /**
     * Keeps the promotion that an order was placed under, as the server's reply to the order
     * names it (ResponseParser.parsePayOrder), in the promo database: the promotion (c_id, d_id,
     * the order's time, its start and end) and its distributor. PromoFragment shows them.
     */
    public void savePromotion(PayOrder order) {
        PromoData data = new PromoData();
        data.cId = order.appleCId;
        data.cUId = order.appleDId;
        data.time = String.valueOf(order.timestamp);
        data.startTime = order.appleStartTime;
        data.endTime = order.appleEndTime;
        PromoDataDao.getInstance().savePromoData(data);
        DistributorPromo distributor = new DistributorPromo();
        distributor.distributorId = order.distributorId;
        distributor.promotionId = order.promotionId;
        DistributorDao.getInstance().saveDistributor(distributor);
    }

    public void saveResult(DbConnection db, PromoResult result, int userId) {
        db.delete("promo_result", "user_id =?", new String[]{String.valueOf(userId)});
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("price", result.price);
        db.insert("promo_result", null, cv);
    }
}
