/*
 * Runs server responses and requests for personal data, activation, service lists and buy lists on
 * the application's background executor. It reports outcomes as local broadcasts, as EventBus
 * events or through an ActivationCallback. Each public *Async method only submits a private
 * worker, which opens a pooled database connection, passes it to ResponseParser or ServerApi, and
 * closes it in a finally block on success, failure and exception alike. Personal results are
 * routed by a flag to matching success and fail actions. Activation takes two hops:
 * ServerApi.loadActive fetches a response, then executeActivation queues activateDevice to parse
 * it back on the executor.
 */
package com.bravano.vvportal.bookdetail;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.model.ActivationCallback;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.bookui.ActivationHandler;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.config.AppPrefs;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.Map;

public class ApiWorker {
    /**
     * Sent only when activation succeeds with no callback; the intent carries the bare action and
     * no extras.
     */
    private static void sendActivateSuccess() {
        BroadcastHelper.sendLocalBroadcast(new Intent("activate_success"));
    }

    // Flags: 80 user info, 81 messages, 83 personal messages, 82 buy list
    public static void sendPersonalFailure(int errorCode, int flag) {
        Intent intent = new Intent();

        // Any flag other than 80, 81, 82 or 83 leaves the intent without an action, yet it is
        // still sent with both extras.
        if (flag == 80)
            intent.setAction("personal_user_info_fail");
        else if (flag == 81)
            intent.setAction("personal_message_message_fail");
        else if (flag == 83)
            intent.setAction("personal_message_personal_fail");
        else if (flag == 82)
            intent.setAction("personal_buy_list_fail");

        // Every caller in this class passes 0 as the error code, so receivers cannot learn the
        // underlying cause from it.
        intent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        intent.putExtra("KEY_WORKER_FLAG", flag);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Queues syncPersonalStatus, with the arguments reordered so id becomes the recordId passed to
     * ResponseParser.processRecords.
     */
    public static void executeDataTaskAsync(int flag, int id, String ak) {
        VVPApplication.instance.backgroundExecutor.execute(() -> syncPersonalStatus(ak, id, flag));
    }

    public static void sendPersonalSuccess(int flag, Object data) {
        Intent intent = new Intent();

        // Same flag mapping as sendPersonalFailure; an unmatched flag sends an intent with no
        // action.
        if (flag == 80)
            intent.setAction("personal_user_info_success");
        else if (flag == 81)
            intent.setAction("personal_message_message_success");
        else if (flag == 83)
            intent.setAction("personal_message_personal_success");
        else if (flag == 82)
            intent.setAction("personal_buy_list_success");

        intent.putExtra("KEY_WORKER_FLAG", flag);
        // data must be null or Serializable, otherwise this cast throws ClassCastException before
        // anything is broadcast; the int from submitUserInfo arrives boxed as an Integer, which
        // passes.
        intent.putExtra("KEY_WORKER_DATA", (Serializable) data);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    public static void executeMapTaskAsync(int flag, String response, Map<String, String> params) {
        VVPApplication.instance.backgroundExecutor.execute(() -> submitUserInfo(response, params, flag));
    }

    /**
     * Both pools are opened up front because either parser call takes both connections; a flag
     * other than 81 or 83 only opens and closes them and sends no broadcast at all.
     */
    private static void loadPersonalMessages(int flag, String response, boolean handleExpiredToken, int memberId, int memberType) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 dbConnection2 = ContentDbPool.getInstance().openDatabase();

        try {
            if (flag == 81) {
                Object messageData = ResponseParser.loadChannels(dbConnection, dbConnection2, response, handleExpiredToken, memberId, memberType);
                // If loadChannels returns something that is not Serializable, the cast in
                // sendPersonalSuccess throws inside this try and ends up as a failure broadcast
                // below.
                sendPersonalSuccess(flag, messageData);
            } else if (flag == 83) {
                ResponseParser.saveMessages(dbConnection, dbConnection2, response, handleExpiredToken, memberId, memberType);
                // This success carries no data; receivers must reread what saveMessages stored.
                sendPersonalSuccess(flag, null);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);

            // The exception itself is not forwarded; receivers see only error code 0 and the flag.
            sendPersonalFailure(0, flag);
        } finally {
            // Released in the reverse order of opening.
            ContentDbPool.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Queues getService to store the service list for siteType.
     */
    public static void getServiceAsync(String response, int siteType) {
        VVPApplication.instance.backgroundExecutor.execute(() -> getService(response, siteType));
    }

    private static void syncPersonalStatus(String ak, int recordId, int flag) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            // Only a result of exactly 1 counts as success; for example 0 or 2 both send failure
            // with code 0, so the actual result value is not passed on.
            int result = ResponseParser.processRecords(dbConnection, ak, recordId);

            if (result == 1) {
                sendPersonalSuccess(flag, null);
            } else {
                sendPersonalFailure(0, flag);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);

            sendPersonalFailure(0, flag);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * A null callback means the outcome is broadcast as activate_success or activate_fail;
     * otherwise it goes to ActivationHandler.
     */
    public static void activateAsync(String ak
            , int bookId, int bookType, int orgId, int parentId, String bookVersion, String bookTitle, ActivationCallback callback) {
        VVPApplication.instance.backgroundExecutor.execute(() -> requestActivation(ak, bookId, bookType, orgId, parentId, bookVersion, bookTitle, callback));
    }

    /**
     * The arguments are reordered here, because loadPersonalMessages takes flag first.
     */
    public static void loadPersonalMessagesAsync(String response, int flag, boolean handleExpiredToken, int memberId, int memberType) {
        VVPApplication.instance.backgroundExecutor.execute(() -> loadPersonalMessages(flag, response, handleExpiredToken, memberId, memberType));
    }

    private static void sendGetServiceSuccess() {
        BroadcastHelper.sendLocalBroadcast(new Intent("get_service_success"));
    }

    private static void sendGetServiceFailure() {
        BroadcastHelper.sendLocalBroadcast(new Intent("get_service_fail"));
    }

    /**
     * ak here holds the response message passed on by requestActivation's onSuccess, and params is
     * the map from that same callback.
     */
    private static void activateDevice(String ak, ActivationCallback callback
            , Map<String, String> params, int bookId, int bookType, int orgId, int parentId, String bookVersion, String bookTitle) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            int result = ResponseParser.parseBuyStatus(dbConnection, ak, callback, true, null, null, params);

            if (result == 1) {
                // A -1 in any of bookId, bookType or orgId skips the item sync, as does a disabled
                // app; for example bookId 12, bookType -1, orgId 3 queues no sync.
                if (bookId != -1 && bookType != -1 && orgId != -1) {
                    if (AppPrefs.isAppEnabled()) DbTaskRunner.syncItemAsync(bookId, bookType, orgId, parentId, bookVersion, bookTitle, null);
                }
                // Runs on every successful activation, even when bookId is -1 and the sync above
                // was skipped.
                PayFlow.queryPayResult(bookId);

                if (callback == null) {
                    sendActivateSuccess();
                } else {
                    ActivationHandler.notifyResult(callback, true);
                }
            } else {
                if (callback == null) {
                    // The parser's result code is passed on unchanged; for example 3 arrives as
                    // API_RESULT 3.
                    sendActivateFailure(result);
                } else {
                    ActivationHandler.notifyError(callback, result);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);

            if (callback == null) {
                sendActivateFailure(0);
            } else {
                // An exception reaches a callback as Integer.MIN_VALUE but a broadcast as 0.
                ActivationHandler.notifyError(callback, Integer.MIN_VALUE);
            }
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void submitUserInfo(String response, Map<String, String> params, int flag) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            int result = 0;

            ResponseParser.handleUserUpdate(dbConnection, response, params);

            // result is never reassigned, so success always carries Integer 0 as its data; any
            // exception from handleUserUpdate turns into a failure instead.
            sendPersonalSuccess(flag, result);
        } catch (Exception e) {
            ErrorLogger.logError(e);

            sendPersonalFailure(0, flag);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * When the network is unavailable, nothing is queued and no BuyListEvent is posted, so callers
     * get no reply at all.
     */
    public static void loadBuyListAsync(boolean isLoadMore, int flag, String userIdentity, boolean isFirst, int progress, boolean needLogin, int siteType) {
        if (ServerApi.isNetworkAvailable()) {
            VVPApplication.instance.backgroundExecutor.execute(() -> loadBuyList(isLoadMore, flag, userIdentity, isFirst, progress, needLogin, siteType));
        }
    }

    private static void fetchWithCallback(boolean isLoadMore, String userIdentity, int siteType, boolean isLoadCache) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            // A first load (isLoadMore false) always requests; a load-more requests only when
            // shouldRequest with 9 allows it, and otherwise no event is posted.
            if (!isLoadMore || ServerApi.shouldRequest(dbConnection, 9)) {
                ServerApi.loadSignedList(userIdentity, siteType, new RequestCallback() {
                    @Override
                    public void onSuccess(String message, Map<String, String> params) {
                        // isLoadCache is not used by this method except to echo it back, with
                        // siteType, in the event.
                        EventBus.getDefault().post(new FetchResultEvent(isLoadCache, siteType, true, message));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        EventBus.getDefault().post(new FetchResultEvent(isLoadCache, siteType, false, null));
                    }
                });
            }
        } catch (Exception e) {
            // Unlike the other workers, this exception is not logged; it is only reported as a
            // failed FetchResultEvent.
            EventBus.getDefault().post(new FetchResultEvent(isLoadCache, siteType, false, null));
        } finally {
            // The connection is needed only for the shouldRequest check; the RequestCallback does
            // not use it.
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public static void fetchWithCallbackAsync(boolean isLoadCache, boolean isLoadMore, int siteType, String userIdentity) {
        if (ServerApi.isNetworkAvailable()) {
            VVPApplication.instance.backgroundExecutor.execute(() -> fetchWithCallback(isLoadMore, userIdentity, siteType, isLoadCache));
        }
    }

    private static void sendActivateFailure(int result) {
        // API_RESULT carries the parser's code, or 0 after an exception or a failed request.
        Intent intent = new Intent("activate_fail");
        intent.putExtra("API_RESULT", result);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private static void getService(String response, int siteType) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            // 1 means the list was saved; any other value and any exception both send
            // get_service_fail, which has no extras.
            int result = ResponseParser.saveServiceList(dbConnection, response, siteType);

            if (result == 1) {
                sendGetServiceSuccess();
            } else {
                sendGetServiceFailure();
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);

            sendGetServiceFailure();
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void requestActivation(String ak, int bookId, int bookType, int orgId
            , int parentId, String bookVersion, String bookTitle, ActivationCallback callback) {
        try {
            ServerApi.loadActive(ak, new RequestCallback() {
                @Override
                public void onSuccess(String message, Map<String, String> params) {
                    // The response message goes in as executeActivation's ak parameter, so the
                    // caller's ak is not used past loadActive.
                    executeActivation(message, bookId, bookType, orgId, parentId, bookVersion, bookTitle, callback, params);
                }

                @Override
                public void onFailure(Throwable error) {
                    // Request failures are broadcast as activate_fail with 0, or passed to the
                    // callback as Integer.MIN_VALUE like an exception in activateDevice.
                    if (callback == null) {
                        sendActivateFailure(0);
                    } else {
                        ActivationHandler.notifyError(callback, Integer.MIN_VALUE);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while starting the request is broadcast as activate_fail with 0 even
            // when a callback was given.
            ErrorLogger.logError(e);

            sendActivateFailure(0);
        }
    }

    private static void executeActivation(String ak, int bookId, int bookType, int orgId
            , int parentId, String bookVersion, String bookTitle, ActivationCallback callback, Map<String, String> params) {
        // Parsing is queued back onto the background executor instead of running on whatever
        // thread ServerApi calls onSuccess on.
        VVPApplication.instance.backgroundExecutor.execute(() -> activateDevice(ak, callback, params, bookId, bookType, orgId, parentId, bookVersion, bookTitle));
    }

    private static void loadBuyList(boolean isLoadMore, int flag, String userIdentity, boolean isFirst, int progress, boolean needLogin, int siteType) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            // Same gate as fetchWithCallback, but with 4: first loads always request, and a
            // load-more only when shouldRequest allows it.
            if (!isLoadMore || ServerApi.shouldRequest(dbConnection, 4)) {
                // The time of the last messages of this flag, which ResponseParser saved with
                // them, is sent with the request.
                final String sd = String.valueOf(AppPrefs.getMsgTime(flag));

                ServerApi.loadMessageById(userIdentity, flag, sd, new RequestCallback() {
                    @Override
                    public void onSuccess(String message, Map<String, String> params) {
                        // Echoes the paging arguments back with the raw message; the failure event
                        // below carries only false and progress.
                        EventBus.getDefault().post(new BuyListEvent(true, message, isFirst, progress, needLogin, flag, siteType));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        EventBus.getDefault().post(new BuyListEvent(false, progress));
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions are not logged here; they post the same failure event as a failed
            // request.
            EventBus.getDefault().post(new BuyListEvent(false, progress));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

}
