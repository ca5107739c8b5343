/*
 * Parses login-related server responses on the background executor and posts one EventBus event
 * per response, holding the parsed result code, or 0 when parsing throws. Each public *Async
 * method submits a private worker, which opens a pooled database connection, passes it with the
 * response and params to a ResponseParser method, and closes it in finally.
 */
package com.bravano.vvportal.bookdetail;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.login.event.AccountStateEvent;
import com.bravano.vvportal.login.event.AccountStatusEvent;
import com.bravano.vvportal.login.event.LoginStatusEvent;
import com.bravano.vvportal.login.event.QueryResultEvent;
import com.bravano.vvportal.logs.ErrorLogger;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class LoginWorker {
    public static void loadAccountStatusAsync(String response, Map<String, String> params) {
        VVPApplication.instance.backgroundExecutor.execute(() -> loadAccountStatus(response, params));
    }

    /**
     * Shares ResponseParser.fetchResultCode with fetchAccountState; only the posted event type
     * differs, AccountStatusEvent here.
     */
    private static void loadAccountStatus(String response, Map<String, String> params) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            int result = ResponseParser.fetchResultCode(dbConnection, response, params);
            EventBus.getDefault().post(new AccountStatusEvent(result));
        } catch (Exception e) {
            ErrorLogger.logError(e);
            // The exception is logged and replaced by result 0, so subscribers still receive
            // exactly one event per call.
            EventBus.getDefault().post(new AccountStatusEvent(0));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * isAuto does not affect parsing; it is only carried in the LoginStatusEvent, on success and
     * on failure alike.
     */
    private static void checkLogin(String response, Map<String, String> params, boolean isAuto) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            int result = ResponseParser.syncUserInfo(dbConnection, response, params);
            EventBus.getDefault().post(new LoginStatusEvent(result, isAuto));
        } catch (Exception e) {
            ErrorLogger.logError(e);
            EventBus.getDefault().post(new LoginStatusEvent(0, isAuto));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * The parameter order differs from checkLogin, which takes isAuto last.
     */
    public static void checkLoginAsync(boolean isAuto, String response, Map<String, String> params) {
        VVPApplication.instance.backgroundExecutor.execute(() -> checkLogin(response, params, isAuto));
    }

    public static void fetchQueryResultAsync(String response, Map<String, String> params) {
        VVPApplication.instance.backgroundExecutor.execute(() -> fetchQueryResult(response, params));
    }

    public static void fetchAccountStateAsync(String response, Map<String, String> params) {
        VVPApplication.instance.backgroundExecutor.execute(() -> fetchAccountState(response, params));
    }

    private static void fetchAccountState(String response, Map<String, String> params) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            int result = ResponseParser.fetchResultCode(dbConnection, response, params);
            EventBus.getDefault().post(new AccountStateEvent(result));
        } catch (Exception e) {
            // Here the failure event is posted before the error is logged, the reverse of the
            // other workers.
            EventBus.getDefault().post(new AccountStateEvent(0));
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void fetchQueryResult(String response, Map<String, String> params) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            // Uses parseRegisterResult rather than fetchResultCode and reports through
            // QueryResultEvent.
            int result = ResponseParser.parseRegisterResult(dbConnection, response, params);
            EventBus.getDefault().post(new QueryResultEvent(result));
        } catch (Exception e) {
            ErrorLogger.logError(e);
            EventBus.getDefault().post(new QueryResultEvent(0));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

}
