/*
 * Parses a "more" book-list response on the shared executor, using both the bookshelf and the
 * content database. The result is reported as a local broadcast whose action ends with the
 * caller's suffix.
 */
package com.bravano.vvportal.bookdetail;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.util.BroadcastHelper;

import java.io.Serializable;

public class MoreBroadcaster {

    /**
     * The suffix is appended directly to "more_success" or "more_fail". For example, suffix "_new"
     * gives the action "more_success_new", so different suffixes give different actions.
     */
    public static void requestMore(String suffix, String response) {
        VVPApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection bookShelfDBConnection = DbConnectionManager.getInstance().openDatabase();
                DbConnection2 contentDBConnection = ContentDbPool.getInstance().openDatabase();

                try {
                    Object result = ResponseParser.getBookList(bookShelfDBConnection, contentDBConnection, response);
                    // The cast to Serializable happens inside the try. A result that is not
                    // Serializable therefore leads to a "more_fail" broadcast. The error code is
                    // always 0.
                    MoreBroadcaster.sendMoreSuccess(result, suffix);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    MoreBroadcaster.sendMoreFail(0, suffix);
                } finally {
                    // Both pools are closed in finally, the content pool first and then the
                    // bookshelf pool.
                    ContentDbPool.getInstance().closeDatabase();
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }
        });
    }

    private static void sendMoreFail(int errorCode, String suffix) {
        Intent i = new Intent("more_fail" + suffix);
        i.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        BroadcastHelper.sendLocalBroadcast(i);
    }

    private static void sendMoreSuccess(Object result, String suffix) {
        Intent i = new Intent("more_success" + suffix);
        i.putExtra("KEY_WORKER_DATA", (Serializable) result);
        BroadcastHelper.sendLocalBroadcast(i);
    }
}
