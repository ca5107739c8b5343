/*
 * Runs user-info edits and logout results off the main thread and reports each outcome as a local
 * broadcast. requestEditInfo calls ServerApi.saveUserInfo on the shared executor. A successful
 * response goes through postRequest back onto the executor, where sendRequestResult parses it
 * against the database and broadcasts "edit_info_success" or "edit_info_fail". requestLogout
 * parses a response the caller already has in the same way, and answers with
 * "setting_logout_success" or "setting_logout_fail". Each database open is paired with a close in
 * a finally block, so a parse failure still releases the connection.
 */
package com.bravano.vvportal.bookdetail;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;

import java.io.Serializable;
import java.util.Map;

public class ApiResultBroadcaster {

    /**
     * Sends the edit for one field, and that field number travels with every resulting broadcast.
     * Flag 50 is the only flag this class passes, so every edit broadcast sent from here carries
     * KEY_WORKER_DATA_2.
     */
    public static void requestEditInfo(int field, Object value) {
        VVPApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerApi.saveUserInfo(field, value, new RequestCallback() {
                        @Override
                        public void onSuccess(String response, Map<String, String> headerParams) {
                            // Parsing does not run inside the network callback; postRequest queues
                            // it as a separate executor task.
                            ApiResultBroadcaster.postRequest(50, response, field, headerParams);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // Retry with the same callback when the error can be handled
                            if (ServerApi.checkSslError(throwable)) {
                                try {
                                    // Passing this reuses the callback, so a retry that fails
                                    // lands here again. checkSslError allows one retry, after the
                                    // first SSL failure.
                                    ServerApi.saveUserInfo(field, value, this);
                                } catch (Exception e) {
                                    ErrorLogger.logError(e);
                                    sendEditInfoFail(0, 50, field);
                                }
                            } else {
                                sendEditInfoFail(0, 50, field);
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting the request ends in the same fail
                    // broadcast as onFailure, with error code 0.
                    ErrorLogger.logError(e);
                    sendEditInfoFail(0, 50, field);
                }
            }
        });
    }

    /**
     * Receivers tell edit results apart by KEY_WORKER_FLAG. The field extra is added only when the
     * flag is 50, so for any other flag KEY_WORKER_DATA_2 is absent.
     */
    public static void sendEditInfoFail(int errorCode, int flag, int field) {
        Intent intent = new Intent();
        intent.setAction("edit_info_fail");
        intent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        if (flag == 50) intent.putExtra("KEY_WORKER_DATA_2", field);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    public static void sendEditInfoSuccess(Object result, int flag, int field) {
        Intent intent = new Intent();
        intent.setAction("edit_info_success");
        // An int result arrives autoboxed as Integer, which is Serializable. An object that is not
        // Serializable would throw ClassCastException at this cast.
        intent.putExtra("KEY_WORKER_DATA", (Serializable) result);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        if (flag == 50) intent.putExtra("KEY_WORKER_DATA_2", field);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private static void sendLogoutSuccess(int result) {
        Intent i = new Intent();
        i.setAction("setting_logout_success");
        i.putExtra("KEY_WORKER_DATA", result);
        BroadcastHelper.sendLocalBroadcast(i);
    }

    private static void sendLogoutFail(int errorCode) {
        Intent i = new Intent();
        i.setAction("setting_logout_fail");
        i.putExtra("KEY_WORKER_DATA", errorCode);
        BroadcastHelper.sendLocalBroadcast(i);
    }

    public static void requestLogout(String response, Map<String, String> headerParams) {
        VVPApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The connection is opened before the try so that the finally block can always
                // close it, whether parsing succeeds or throws.
                DbConnection bookShelfDBConnection = DbConnectionManager.getInstance().openDatabase();
                try {
                    // On success the members that had logged in are removed from the device.
                    int result = ResponseParser.parseChannelResetResult(bookShelfDBConnection, response, headerParams);
                    ApiResultBroadcaster.sendLogoutSuccess(result);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    // Any parse exception becomes a fail broadcast with error code 0; the
                    // exception itself is only logged.
                    ApiResultBroadcaster.sendLogoutFail(0);
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * fetchUserInfo parses through the pooled connection, and the int it returns becomes
     * KEY_WORKER_DATA of the success broadcast. Any exception thrown while parsing or broadcasting
     * turns into a fail broadcast with error code 0.
     */
    private static void sendRequestResult(String response, Map headerParams, int flag, int field) {
        DbConnection bookShelfDBConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            int result = ResponseParser.fetchUserInfo(bookShelfDBConnection, response, headerParams);
            ApiResultBroadcaster.sendEditInfoSuccess(result, flag, field);
        } catch (Exception e) {
            ErrorLogger.logError(e);
            ApiResultBroadcaster.sendEditInfoFail(0, flag, field);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void postRequest(int flag, String response, int field, Map<String, String> headerParams) {
        VVPApplication.instance.executor.execute(() -> ApiResultBroadcaster.sendRequestResult(response, headerParams, flag, field));
    }
}
