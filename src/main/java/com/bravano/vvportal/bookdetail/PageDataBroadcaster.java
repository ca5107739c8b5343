/*
 * Runs two page-related parse jobs on the shared executor and answers each with a local broadcast
 * that has no extras. One job parses a channel page into the bookshelf and content databases; the
 * other parses purchase records into the bookshelf database. Each job opens its connections before
 * the try and closes them in finally. A thrown exception is logged and reported the same way as a
 * result that is not success.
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

public class PageDataBroadcaster {

    /**
     * Unlike PageDataLoader.requestPage, which takes the page arguments from its caller, this
     * passes fixed page arguments to parseChannelPage. Only a first value of exactly 1 counts as
     * success. On success, sendItemListUpdated follows the success broadcast.
     */
    public static void requestPageData(String response) {
        VVPApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection bookShelfDBConnection = DbConnectionManager.getInstance().openDatabase();
                DbConnection2 contentDBConnection = ContentDbPool.getInstance().openDatabase();

                try {
                    if (ResponseParser.parseChannelPage(bookShelfDBConnection, contentDBConnection,
                            response, 8, 5, 1490604340, 0, "").first == 1) {
                        PageDataBroadcaster.sendSuccessBroadcast("get_page_data_success");
                        BroadcastHelper.sendItemListUpdated();
                    } else {
                        PageDataBroadcaster.sendFailBroadcast("get_page_data_fail");
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    PageDataBroadcaster.sendFailBroadcast("get_page_data_fail");
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                    ContentDbPool.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * processRecords gets requestUrl and typeOne as given. A return of exactly 1 sends
     * "get_buy_list_success", and any other value, such as 0 or -1, sends "get_buy_list_fail".
     */
    public static void requestBuyList(String requestUrl, int typeOne) {
        VVPApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection bookShelfDBConnection = DbConnectionManager.getInstance().openDatabase();

                try {
                    int response = ResponseParser.processRecords(bookShelfDBConnection, requestUrl, typeOne);
                    if(response == 1) {
                        PageDataBroadcaster.sendSuccessBroadcast("get_buy_list_success");
                    } else {
                        PageDataBroadcaster.sendFailBroadcast("get_buy_list_fail");
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    PageDataBroadcaster.sendFailBroadcast("get_buy_list_fail");
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * The two senders build the same kind of intent; only the action string passed in tells
     * receivers the outcome.
     */
    private static void sendFailBroadcast(String action) {
        Intent intent = new Intent(action);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private static void sendSuccessBroadcast(String action) {
        Intent intent = new Intent(action);
        BroadcastHelper.sendLocalBroadcast(intent);
    }
}
