package com.bravano.vvportal.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.local.db.DbHelper;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.statistic.db.StatisticDao;
import com.bravano.vvportal.statistic.model.OpenCloseBookRecord;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15: an event is written to statistic.db only while a user is set, and is read back for
 * export with its columns in the record's fields.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticDaoTest {

    @Test
    public void recordsAnEventOnlyForAUser() {
        StatisticDao dao = StatisticDao.getInstance();
        DbHelper helper = DbHelper.openDatabase();
        try {
            VVPApplication.instance.user = null;
            dao.insertOpenCloseBook(helper, 7, 42, 3, 1000L, 1, 2);
            assertTrue(dao.getOpenCloseBooks(helper).isEmpty());

            ChannelInfo user = new ChannelInfo();
            user.id = 5;
            VVPApplication.instance.user = user;
            VVPApplication.instance.appInfo.openAppId = "open-app";
            dao.insertOpenCloseBook(helper, 7, 42, 3, 1000L, 1, 2);

            List<OpenCloseBookRecord> records = dao.getOpenCloseBooks(helper);
            assertEquals(1, records.size());
            OpenCloseBookRecord r = records.get(0);
            assertEquals("open-app", r.userAction);
            assertEquals(5, r.userID);
            assertEquals(7, r.tableCode);
            assertEquals(42, r.bookID);
            assertEquals(3, r.pageNum);
            assertEquals(1000L, r.parentID);
            assertEquals(1, r.innerType);
            assertEquals(2, r.operation);
        } finally {
            DbHelper.closeDatabase();
        }
    }
}
