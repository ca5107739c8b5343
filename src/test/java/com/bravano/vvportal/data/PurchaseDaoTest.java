package com.bravano.vvportal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.goods.model.GoodsBuyItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * What the member bought stays in force only inside its period. A goods is bought once a
 * whole purchase is stored for it; a purchase counts while its period runs and no longer once it
 * has expired, and a series bought that way opens its books only while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDaoTest {

    private DbConnection db;
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void open() throws Exception {
        // The start's version migrations (VersionUpgrader) clear the buy records on the data executor.
        AppHost.idle();
        ChannelInfo member = new ChannelInfo();
        member.id = 7;
        VVPApplication.instance.user = member;
        db = DbConnectionManager.getInstance().openDatabase();
    }

    @After
    public void close() {
        DbConnectionManager.getInstance().closeDatabase();
    }

    /** Series 50 (books 42 and 43), sold as goods 100 for a number of days, bought with that period. */
    private PeriodGoods buySeries(long start, long end) {
        SeriesInfo series = new SeriesInfo();
        series.id = 50;
        series.type = 1;
        series.bookIds.addAll(Arrays.asList("42", "43"));
        BookDataRepository.getInstance().saveSeriesInfo(db, series, false);
        PeriodGoods goods = new PeriodGoods(100, 50, 2, 1, 30, 0L, 0L, 1, -1L, -1L, -1L);
        goods.buyItems = new ArrayList<>();
        goods.buyItems.add(new GoodsBuyItem(start, start, end, 1, "", true, 0, 0, -1, -1, -1, -1L, -1, -1, 9.9, 1));
        PurchaseDao.getInstance().savePeriodGoodsList(db, Collections.singletonList(goods), series);
        return goods;
    }

    @Test
    public void boughtAndNotBought() {
        PeriodGoods goods = buySeries(now - 3600, now + 86400);
        assertEquals(2, PurchaseDao.getInstance().getBuyStatus(db, 100));
        assertEquals(1, PurchaseDao.getInstance().getBuyStatus(db, 101));

        PurchaseDao.getInstance().loadBuyRecordItems(db, goods);
        assertEquals(2, goods.buyStatus);
        assertTrue(goods.buyItems.get(0).isValid());
        assertEquals(Arrays.asList("42", "43"), PurchaseDao.getInstance().getSeriesBookIds(db));
    }

    @Test
    public void anExpiredPurchaseIsNoLongerInForce() {
        PeriodGoods goods = buySeries(now - 86400 * 40, now - 86400 * 10);
        PurchaseDao.getInstance().loadBuyRecordItems(db, goods);
        // Still a purchase of the goods, but outside its period.
        assertEquals(2, goods.buyStatus);
        assertFalse(goods.buyItems.get(0).isValid());
        assertTrue(PurchaseDao.getInstance().getSeriesBookIds(db).isEmpty());
    }
}
