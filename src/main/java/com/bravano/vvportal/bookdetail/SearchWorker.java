/*
 * Parses search keyword lists and search responses on the background executor and reports them as
 * local broadcasts whose action names end in the caller's searchTag. Keyword parsing needs only
 * the main database connection, while a search also opens the content pool; each connection is
 * closed in finally. Success puts the parsed data under KEY_WORKER_DATA, and failure sends error
 * code 0.
 */
package com.bravano.vvportal.bookdetail;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchWorker {
    public static void loadSearchKeywordsAsync(int flag, String keyword, String searchTag) {
        // The flag is passed straight through, so a keyword load with a flag other than 90 would
        // broadcast under the search actions.
        VVPApplication.instance.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

                try {
                    ArrayList<String> keywordList = ResponseParser.parseKeywords(dbConnection, keyword);

                    sendSearchSuccess(flag, keywordList, searchTag);
                } catch (Exception e) {
                    ErrorLogger.logError(e);

                    sendSearchFailure(0, flag, searchTag);
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void searchAsync(int flag, String response, String searchTag) {
        VVPApplication.instance.backgroundExecutor.execute(() -> searchAndSend(response, flag, searchTag));
    }

    private static void searchAndSend(String response, int flag, String searchTag) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        // Both connections are opened because parseBookShelf takes both; they are closed in
        // reverse order below.
        DbConnection2 contentDbConnection = ContentDbPool.getInstance().openDatabase();

        try {
            Object searchResult = ResponseParser.parseBookShelf(dbConnection, contentDbConnection, response);

            // searchResult must be Serializable, or the cast in sendSearchSuccess throws and is
            // caught here as a failure.
            sendSearchSuccess(flag, searchResult, searchTag);
        } catch (Exception e) {
            ErrorLogger.logError(e);

            sendSearchFailure(0, flag, searchTag);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    // Flag 90 is the keyword list, any other flag a search
    private static void sendSearchSuccess(int flag, Object data, String searchTag) {
        Intent intent = new Intent();

        // searchTag is appended to the action, for example tag "main" gives
        // "search_keyword_successmain", so only receivers registered for that exact action get it;
        // a null tag appends "null".
        if (flag == 90)
            intent.setAction("search_keyword_success" + searchTag);
        else
            intent.setAction("search_search_success" + searchTag);

        intent.putExtra("KEY_WORKER_FLAG", flag);
        intent.putExtra("KEY_WORKER_DATA", (Serializable) data);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private static void sendSearchFailure(int errorCode, int flag, String searchTag) {
        Intent intent = new Intent();

        if (flag == 90)
            intent.setAction("search_keyword_fail" + searchTag);
        else
            intent.setAction("search_search_fail" + searchTag);

        // Both callers in this class pass 0 as the error code, so the code carries no cause.
        intent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        intent.putExtra("KEY_WORKER_FLAG", flag);

        BroadcastHelper.sendLocalBroadcast(intent);
    }
}
