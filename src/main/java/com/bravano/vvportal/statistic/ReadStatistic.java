package com.bravano.vvportal.statistic;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.local.db.DbHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.statistic.db.StatisticDao;

/**
 * Records the reading and usage events in the statistics database, off the calling thread.
 * StatisticDao writes a row only while a user is set, under that user's id; StatisticUploader
 * later exports, zips and sends the rows. The viewer's events name the book, its company, the
 * page and the time the book was opened, which is the row's book_view_serial_no: every event of
 * one reading shares it.
 */
public class ReadStatistic {

    /** flow_log_type of the traffic of a downloaded file, the one kind of traffic the app logs. */
    private static final int FLOW_DOWNLOAD = 1;

    /** One row written through StatisticDao. */
    private interface Row {
        void write(StatisticDao dao, DbHelper dbHelper);
    }

    /**
     * A detail page was opened: a browse_detail row for the item (targetType 1 a book, 2 a
     * series) of the app's company. The row names the current user, whose id the callers pass as
     * userId.
     */
    public static void recordVisit(int targetId, int userId, int targetType) {
        int companyId = VVPApplication.instance.company.id;
        write((dao, dbHelper) -> dao.insertBrowseDetail(dbHelper, companyId, targetId, targetType));
    }

    /** A bookmark was removed from (status 1) or set on (status 2) a page: a bookmark row. */
    public static void onBookmarkChanged(int bookId, int companyId, int page, long openTime, int status) {
        write((dao, dbHelper) -> dao.insertBookmark(dbHelper, companyId, bookId, openTime, page, status));
    }

    /** A page was turned to: a view_page row, with whether the book is bought (is_purchase). */
    public static void onPageRead(int bookId, int companyId, int page, long openTime, int isPurchase) {
        write((dao, dbHelper) -> dao.insertViewPage(dbHelper, companyId, bookId, openTime, isPurchase, page));
    }

    /** A video on a page was played: a click_video row for the media id. */
    public static void recordMediaEvent(int bookId, int companyId, int page, long openTime, int mediaId, int itemType) {
        write((dao, dbHelper) -> dao.insertClickVideo(dbHelper, companyId, bookId, openTime, page, mediaId, itemType));
    }

    /** A page's video was opened full screen: the same click_video row as an inline play. */
    public static void recordMediaPlay(int bookId, int companyId, int page, long openTime, int mediaId, int itemType) {
        recordMediaEvent(bookId, companyId, page, openTime, mediaId, itemType);
    }

    /**
     * A file of a book was downloaded: a flow_download row with its size, which the export adds
     * up per book, user and log type. The row names the current user, whose id the caller passes
     * as userId.
     */
    public static void record(int bookId, int userId, int fileType, int mediaId, long fileSize, int companyId) {
        write((dao, dbHelper) -> dao.insertFlowDownload(dbHelper, companyId, bookId, fileType, fileSize, mediaId,
                BookTypeUtil.ITEM_BOOK, FLOW_DOWNLOAD));
    }

    private static void write(Row row) {
        VVPApplication.instance.executor.execute(() -> {
            DbHelper dbHelper = DbHelper.openDatabase();
            try {
                row.write(StatisticDao.getInstance(), dbHelper);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DbHelper.closeDatabase();
            }
        });
    }
}
