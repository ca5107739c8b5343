/*
 * Runs startup initialization as chains of executor tasks and reports each result as a local
 * broadcast whose action is a fixed prefix plus the caller's showLaunch string. The token chain is
 * requestTokenAsync, requestTokenWithCallback, queueTokenVerify, verifyToken. The member chain is
 * queueMemberInit, requestMemberInit, queueMemberInfoLoad, loadMemberInfo. The app-info chain is
 * queueAppInfoRequest, requestAppInfo, fetchAppInfoAsync, fetchAppInfo. In each chain a ServerApi
 * callback queues the parsing step as a new task; that step opens a pooled connection, hands the
 * response to ResponseParser and closes the connection in finally. The chains write
 * VVPApplication.instance.user, defaultChannelInfo and AppPrefs.
 */
package com.bravano.vvportal.bookui;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.event.ShareUrlEvent;
import com.bravano.vvportal.event.ShareUrlFailEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Map;

public final class AppInitializer {
    /**
     * Returns 5 only when AppConfig.needsConversion accepts the code and flag is 0; for example
     * flag 1 returns the code unchanged whatever needsConversion says.
     */
    public static int adjustCode(int code, int flag) {
        if (AppConfig.needsConversion(code) && flag == 0) {
            return 5;
        }
        return code;
    }

    /**
     * Reached only from verifyToken when the config status is not 1; the path is relative to the
     * external storage root, and a failed delete is ignored.
     */
    private static void deleteEnvFile() {
        File f = new File(Environment.getExternalStorageDirectory(), "Android/system/systemctxenv");
        if (f.exists()) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
    }

    /**
     * Returns at once; the outcome arrives later as a ShareUrlEvent or ShareUrlFailEvent on the
     * default EventBus.
     */
    public static void downloadFileAsync(String response) {
        VVPApplication.instance.executor.execute(() -> downloadFile(response));
    }

    /**
     * Throttles app-info requests: with no network, or when the stored last-fetch time is within
     * 3600 seconds of now, it sends the app-info failure broadcast instead. Example: now 10000 s
     * and last fetch 7000 s gives 3000 < 3600, so no request is made; the stored time is not
     * updated here.
     */
    public static void checkTokenThenInit(String uid, String showLaunch) {
        if (!ServerApi.isNetworkAvailable()) {
            sendAppInfoFail(showLaunch);
        } else {
            long lastGetTime = AppPrefs.getGetAppInfoTime();
            if ((System.currentTimeMillis() / 1000) - lastGetTime < 3600) {
                sendAppInfoFail(showLaunch);
            } else {
                queueAppInfoRequest(uid, showLaunch);
            }
        }
    }


    /**
     * The argument order changes here: requestTokenWithCallback takes keyCode first and uid third.
     */
    private static void requestTokenAsync(String uid, String addUrl, String keyCode, String orgId, String showLaunch) {
        VVPApplication.instance.executor.execute(() -> requestTokenWithCallback(keyCode, addUrl, uid, orgId, showLaunch));
    }

    /**
     * The raw map is cast unchecked, and any exception during parsing or sync is logged and
     * reported as the app-info failure broadcast.
     */
    private static void fetchAppInfo(String jsonStr, Map map, String showLaunch) {
        DbConnection db = DbConnectionManager.getInstance().openDatabase();

        try {
            boolean b = ResponseParser.fetchAndSyncApp(db, jsonStr, (Map<String, String>) map).isOk();

            if (b) {
                sendAppInfoSuccess(showLaunch);
            } else {
                sendAppInfoFail(showLaunch);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            sendAppInfoFail(showLaunch);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Passes connectInfo as the broadcast suffix with firstInit false, so a request is made only
     * when the third DemoTool value is not "0".
     */
    public static boolean startMemberInit(DbConnection db, String uid, long orgId, String connectInfo) {
        return initToken(db, uid, orgId, connectInfo, false);
    }

    /**
     * Returns true only when local credentials can be used at once; a DemoTool result not of
     * length 3 returns false with no side effect. If firstInit is set or the third value is not
     * "0", a token request is queued when uid and showLaunch are non-null and false is returned,
     * the result arriving later as a broadcast. Otherwise the first two values are saved, the
     * channel table is cleared on the caller's connection and cache work is queued, so true does
     * not mean that work is done. Example: {a, k, "0"} with firstInit false saves a and k.
     */
    public static boolean initToken(DbConnection db, String uid, long orgId, String showLaunch, boolean firstInit) {
        String[] info = DemoTool.socialELeBlanc(VVPApplication.instance, false);
        if (info.length != 3) return false;

        String addUrl = info[0];
        String keyCode = info[1];
        String keyNum = info[2];

        if (firstInit || !keyNum.equals("0")) {
            if (uid != null && showLaunch != null) {
                //请求token
                requestTokenAsync(uid, addUrl, keyCode, String.valueOf(orgId), showLaunch);
            }

            return false;
        }

        //将配置保存
        AppPrefs.saveAppCredentials(addUrl, keyCode);

        ChannelDao.getInstance().clear(db);

        VVPApplication.instance.executor.execute(AppInitializer::clearCachedData);
        return true;
    }

    /**
     * Returns true when stored channel info fills the user fields, false when a member request was
     * queued or nothing could be done. isSwitch forces a request only when uid and connectInfo are
     * both non-null; otherwise it falls through to reading stored channels.
     */
    public static boolean initAppInfo(DbConnection db, String uid, String connectInfo, boolean isSwitch) {
        if (isSwitch && uid != null && connectInfo != null) {
            queueMemberInit(uid, connectInfo);
            return false;
        }

        //读取频道信息
        ChannelInfo[] socialArrayInfo = ChannelDao.getInstance().getChannelInfos(db);
        // Index 0 is preferred for user and index 1 always becomes defaultChannelInfo: [null, c1]
        // sets both to c1, while [c0, null] sets user to c0 and defaultChannelInfo to null.
        if (socialArrayInfo[0] == null && socialArrayInfo[1] == null) {

            if (uid != null && connectInfo != null) {
                queueMemberInit(uid, connectInfo);
            }
            return false;
        }

        if (socialArrayInfo[0] != null) {
            VVPApplication.instance.user = socialArrayInfo[0];
        } else {
            VVPApplication.instance.user = socialArrayInfo[1];
        }
        VVPApplication.instance.defaultChannelInfo = socialArrayInfo[1];
        return true;
    }

    /**
     * Runs as an executor task, so exceptions from createCacheFiles are logged and swallowed
     * rather than reaching initToken.
     */
    private static void clearCachedData() {
        try {
            ResponseParser.createCacheFiles();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Skips the network check and the one-hour throttle done in checkTokenThenInit.
     */
    public static void queueAppInfoRequest(String uid, String showLaunch) {
        VVPApplication.instance.executor.execute(() -> requestAppInfo(uid, showLaunch));
    }

    /**
     * No network, a callback failure or an exception thrown by setToken all end in the
     * APP_INIT_NET_FAIL broadcast; success hands the response and result map on as a new executor
     * task.
     */
    private static void requestTokenWithCallback(String keyCode, String addUrl, String uid, String orgId, String showLaunch) {
        try {
            if (!ServerApi.isNetworkAvailable()) {
                sendNetFail(showLaunch);
                return;
            }

            ServerApi.setToken(keyCode, addUrl, uid, new RequestCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> resultMap) {
                    queueTokenVerify(resultMap, response, addUrl, keyCode, orgId, showLaunch);
                }

                @Override
                public void onFailure(Throwable error) {
                    sendNetFail(showLaunch);
                }
            });
        } catch (Exception e) {
            sendNetFail(showLaunch);
        }
    }

    /**
     * Both user fields are set to the parsed value before the null check, so a null parse clears
     * them and sends the server failure broadcast.
     */
    private static void loadMemberInfo(String jsonStr, Map map, String showLaunch) {
        DbConnection db = DbConnectionManager.getInstance().openDatabase();

        try {
            VVPApplication.instance.user = ResponseParser.parseUser(db, jsonStr, (Map<String, String>) map);
            VVPApplication.instance.defaultChannelInfo = VVPApplication.instance.user;

            if (VVPApplication.instance.user == null) {
                sendServerFail(showLaunch);
            } else {
                sendMemberSuccess(showLaunch);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            sendServerFail(showLaunch);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Moves parsing and database work out of the ServerApi callback into its own executor task;
     * queueMemberInfoLoad does the same for the member chain.
     */
    private static void queueTokenVerify(Map<String, String> resultMap, String response, String addUrl, String keyCode, String orgId, String showLaunch) {
        VVPApplication.instance.executor.execute(() -> verifyToken(resultMap, response, addUrl, keyCode, orgId, showLaunch));
    }

    private static void queueMemberInit(String uid, String showLaunch) {
        VVPApplication.instance.executor.execute(() -> requestMemberInit(uid, showLaunch));
    }

    private static void queueMemberInfoLoad(String jsonStr, String showLaunch, Map<String, String> map) {
        VVPApplication.instance.executor.execute(() -> loadMemberInfo(jsonStr, map, showLaunch));
    }

    /**
     * Status 1 sets the version-2.2 flag and sends token success; any other status deletes the env
     * file and sends server failure, while an exception sends server failure without deleting it.
     */
    private static void verifyToken(Map resultMap, String response, String addUrl, String keyCode, String orgId, String showLaunch) {

        DbConnection db = DbConnectionManager.getInstance().openDatabase();

        try {
            int receiptStatus = ResponseParser.processAppConfig(db, (Map<String, String>) resultMap, response, addUrl, keyCode, orgId);

            if (receiptStatus == 1) {
                AppPrefs.setNotVersion2_2(true);
                sendTokenSuccess(showLaunch);
            } else {
                deleteEnvFile();
                sendServerFail(showLaunch);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            sendServerFail(showLaunch);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Receivers must register the action with the same suffix; a null showLaunch concatenates as
     * "null".
     */
    private static void sendTokenSuccess(String showLaunch) {
        BroadcastHelper.sendLocalBroadcast(new Intent("APP_INIT_TOKEN_SUCCESS" + showLaunch));
    }

    /**
     * Has no network check of its own; a callback failure or a thrown exception sends the app-info
     * failure broadcast.
     */
    private static void requestAppInfo(String uid, String showLaunch) {
        try {
            ServerApi.loadAppInfo(uid, new RequestCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> callbackMap) {
                    fetchAppInfoAsync(response, showLaunch, callbackMap);
                }

                @Override
                public void onFailure(Throwable error) {
                    sendAppInfoFail(showLaunch);
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
            sendAppInfoFail(showLaunch);
        }
    }

    private static void fetchAppInfoAsync(String response, String showLaunch, Map<String, String> callbackMap) {
        VVPApplication.instance.executor.execute(() -> fetchAppInfo(response, callbackMap, showLaunch));
    }

    private static void sendMemberSuccess(String showLaunch) {
        BroadcastHelper.sendLocalBroadcast(new Intent("APP_INIT_MEMBER_SUCCESS" + showLaunch));
    }

    private static void requestMemberInit(String uid, String showLaunch) {
        try {
            if (!ServerApi.isNetworkAvailable()) {
                sendNetFail(showLaunch);
                return;
            }

            ServerApi.loadGuestUserId(uid, new RequestCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> map) {
                    queueMemberInfoLoad(response, showLaunch, map);
                }

                @Override
                public void onFailure(Throwable error) {
                    sendNetFail(showLaunch);
                }
            });
        } catch (Exception e) {
            sendNetFail(showLaunch);
        }
    }

    private static void sendServerFail(String showLaunch) {
        BroadcastHelper.sendLocalBroadcast(new Intent("APP_INIT_SERVER_FAIL" + showLaunch));
    }

    private static void sendNetFail(String showLaunch) {
        BroadcastHelper.sendLocalBroadcast(new Intent("APP_INIT_NET_FAIL" + showLaunch));
    }

    /**
     * Unlike the APP_INIT_ broadcasts, both app-info results are dropped when showLaunch is null
     * or empty, so such callers get no reply.
     */
    private static void sendAppInfoSuccess(String showLaunch) {
        if (!TextUtils.isEmpty(showLaunch))
            BroadcastHelper.sendLocalBroadcast(new Intent("app_get_app_info_success" + showLaunch));
    }

    private static void sendAppInfoFail(String showLaunch) {
        if (!TextUtils.isEmpty(showLaunch))
            BroadcastHelper.sendLocalBroadcast(new Intent("app_get_app_info_fail" + showLaunch));
    }


    /**
     * An empty share path or any exception posts ShareUrlFailEvent(-1); otherwise the path is
     * joined to the configured base URL with one slash, so base B and path p give B/p.
     */
    private static void downloadFile(String response) {
        DbConnection db = DbConnectionManager.getInstance().openDatabase();

        try {
            String fileUrl = ResponseParser.getShareUrl(db, response);
            if (!TextUtils.isEmpty(fileUrl)) {
                String finalUrl = VVPApplication.instance.config.baseUrl + "/" + fileUrl;
                EventBus.getDefault().post(new ShareUrlEvent(finalUrl));
            } else {
                EventBus.getDefault().post(new ShareUrlFailEvent(-1));
            }
        } catch (Exception e) {
            EventBus.getDefault().post(new ShareUrlFailEvent(-1));
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
