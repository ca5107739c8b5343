/*
 * Reads and changes the app-wide login state held on VVPApplication.instance; the type checks
 * compare loginInfo.loginType with 1, 2 or 3. login sends credentials through ServerApi, and a
 * response is parsed on the shared executor. The outcome is posted on the default EventBus: a
 * LoginForm carrying the parsed login type on success, or a LoginCode of 0 on any failure. logout
 * and notifyLoginChanged cancel the current user's book downloads and notify listeners with local
 * broadcasts. notifyLoginChanged also posts EventBus events.
 */
package com.bravano.vvportal.bookdetail;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.event.ViewerLoginEvent;
import com.bravano.vvportal.login.event.LoginCode;
import com.bravano.vvportal.login.event.LoginForm;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.event.LoginChangedEvent;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class LoginStateHelper {

    /**
     * Each of the four type checks returns false while VVPApplication.instance is null.
     */
    public static boolean isTypeTwo() {
        return VVPApplication.instance != null && VVPApplication.instance.loginInfo.loginType == 2;
    }

    public static boolean isTypeThree() {
        return VVPApplication.instance != null && VVPApplication.instance.loginInfo.loginType == 3;
    }

    public static boolean isTypeOne() {
        return VVPApplication.instance != null && VVPApplication.instance.loginInfo.loginType == 1;
    }

    /**
     * Returns true for any loginType outside 1 to 3; for example, 0 or 4 gives true. A null
     * instance still gives false.
     */
    public static boolean isUnknownType() {
        return VVPApplication.instance != null && VVPApplication.instance.loginInfo.loginType != 2
                && VVPApplication.instance.loginInfo.loginType != 3
                && VVPApplication.instance.loginInfo.loginType != 1;
    }

    public static void logout() {
        // Downloads are cancelled only for a current user with a positive id. The
        // "logout_success" broadcast is sent in every case.
        if (VVPApplication.instance != null && VVPApplication.instance.user != null && VVPApplication.instance.user.id > 0)
            DownloadManager.cancelBookDownloads(VVPApplication.instance.user.id);

        BroadcastHelper.sendLocalBroadcast(new Intent("logout_success"));
    }

    /** Sends the phone login; its answer goes to requestLogin, no answer is a failed login (LoginCode 0). */
    public static void login(String account, String password) {
        ServerApi.login(account, password, new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                requestLogin(headers, body, account, password);
            }

            @Override
            public void onFailure(Throwable error) {
                postLoginFailure();
            }
        });
    }

    /**
     * Unlike the type checks, this method uses VVPApplication.instance without a null test.
     * Parsing runs as an executor task, not on the thread that delivered the response.
     */
    public static void requestLogin(final Map<String, String> headerParams, final String response, final String account, final String password) {
        VVPApplication.instance.executor.execute(() -> performLoginRequest(response, headerParams, account, password));
    }

    private static void performLoginRequest(String response, Map headerParams, String account, String password) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            // The int from fetchUserResult becomes the LoginForm type. A parse exception posts
            // LoginCode 0 instead, and the connection is closed in both cases.
            int loginType = ResponseParser.fetchUserResult(dbConnection, response, headerParams);
            postLoginEvent(loginType, account, password);
        } catch (Exception e) {
            ErrorLogger.logError(e);
            postLoginFailure();
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }

    }

    private static void postLoginFailure() {
        LoginCode loginCode = new LoginCode(0);
        EventBus.getDefault().post(loginCode);
    }

    private static void postLoginEvent(int loginType, String account, String password) {
        // The account and password given to login are copied onto the event, so subscribers get
        // them together with the result.
        LoginForm loginForm = new LoginForm(loginType);
        loginForm.account = account;
        loginForm.password = password;
        EventBus.getDefault().post(loginForm);
    }

    public static void notifyLoginChanged() {
        // Does nothing, not even a broadcast, when VVPApplication.instance is null.
        if (VVPApplication.instance == null) return;

        Intent intent = new Intent();

        if (VVPApplication.instance.user != null && VVPApplication.instance.user.id > 0)
            DownloadManager.cancelBookDownloads(VVPApplication.instance.user.id);

        // fromViewer is cleared in both branches, so a set flag affects only the next call. The
        // viewer branch sets viewerLoggedIn to true and posts ViewerLoginEvent before the
        // broadcast; the other branch sets viewerLoggedIn to false.
        if (VVPApplication.instance.fromViewer) {
            intent.setAction("viewer_login_notify");
            VVPApplication.instance.viewerLoggedIn = true;
            VVPApplication.instance.fromViewer = false;
            EventBus.getDefault().post(new ViewerLoginEvent());
        } else {
            intent.setAction("global_login_notify");
            VVPApplication.instance.viewerLoggedIn = false;
            VVPApplication.instance.fromViewer = false;
        }
        BroadcastHelper.sendLocalBroadcast(intent);
        // LoginChangedEvent is posted on every path past the null check, after the local
        // broadcast.
        EventBus.getDefault().post(new LoginChangedEvent());
    }
}
