/*
 * Parses a channel page response in the background and reports the outcome with local broadcasts.
 * A single instance, created on first use through a holder class, queues each requestPage call on
 * the shared executor. The task writes through the main and content database connections. It then
 * sends a success or fail broadcast whose action may carry the caller's tag, followed on success
 * by a page-list update for the page id.
 */
package com.bravano.vvportal.bookdetail;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.util.BroadcastHelper;

public class PageDataLoader {

    private PageDataLoader() {
    }

    /**
     * The JVM initialises the holder class only when getInstance first reads INSTANCE, so the
     * instance is created lazily and once, without locking.
     */
    private static class SingletonHolder {
        private static final PageDataLoader INSTANCE = new PageDataLoader();
    }

    public static PageDataLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @param tag       当频道之间不可以复用的时候，方法的多次调用可以传入不同的tag做区隔
     */
    public void requestPage(final String response, final int pageType, final int pageId, final int appId, final String tag) {
        VVPApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection mainDBConnection = DbConnectionManager.getInstance().openDatabase();
                DbConnection2 contentDBConnection = ContentDbPool.getInstance().openDatabase();

                try {
                    // Only a first value of exactly 1 counts as success. pageType, pageId and
                    // appId are passed through unchanged.
                    if (ResponseParser.parseChannelPage(mainDBConnection, contentDBConnection,
                            response, pageType, pageId, appId, 0, "").first == 1) {
                        PageDataLoader.this.sendPageDataSuccess(tag);
                        // The page-list update is keyed by pageId and sent after the success
                        // broadcast.
                        BroadcastHelper.sendPageListUpdated(pageId);
                    } else {
                        PageDataLoader.this.sendPageDataFail(0, tag);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    PageDataLoader.this.sendPageDataFail(0, tag);
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                    ContentDbPool.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * A null or empty tag gives the plain action; otherwise the tag is appended directly, so tag
     * "home" gives "page_data_failhome". Every caller in this class passes error code 0.
     */
    private void sendPageDataFail(int errorCode, String tag) {
        Intent intent;
        if (!TextUtils.isEmpty(tag))
            intent = new Intent("page_data_fail" + tag);
        else
            intent = new Intent("page_data_fail");

        intent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Follows the same tag rule as sendPageDataFail; the success broadcast carries no extras.
     */
    private void sendPageDataSuccess(String tag) {
        Intent intent;
        if (!TextUtils.isEmpty(tag))
            intent = new Intent("page_data_success" + tag);
        else
            intent = new Intent("page_data_success");

        BroadcastHelper.sendLocalBroadcast(intent);
    }
}
