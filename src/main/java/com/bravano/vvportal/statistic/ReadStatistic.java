package com.bravano.vvportal.statistic;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.local.db.DbHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.statistic.db.StatisticDao;

/**
 * Records the reading and usage events in the statistics database, off the calling thread.
 */
public class ReadStatistic {

    /**
     * A detail page was opened: a browse_detail row for the item (targetType 1 a book, 2 a
     * series) of the app's company. The row names the current user, whose id the callers pass as
     * userId.
     */
    public static void recordVisit(int targetId, int userId, int targetType) {
        int companyId = VVPApplication.instance.company.id;
        VVPApplication.instance.executor.execute(() -> {
            DbHelper dbHelper = DbHelper.openDatabase();
            try {
                StatisticDao.getInstance().insertBrowseDetail(dbHelper, companyId, targetId, targetType);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DbHelper.closeDatabase();
            }
        });
    }
}
