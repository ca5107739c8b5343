/*
 * Runs the bookshelf background work: adding an item to the local shelf, fetching the signed-in
 * user's records from the server and storing them, and sending series entries to the server and
 * storing the reply, plus purchase-based availability checks. Public entry points hand work to an
 * executor. Network callbacks then queue a second task that opens the pooled database, parses the
 * response and reports the outcome as a local "bs_success" or "bs_fail" broadcast tagged with a
 * flag. Failures before any database step go to the caller's ErrorListener instead of a broadcast.
 */
package com.bravano.vvportal.bookdetail;

import android.content.Intent;
import android.util.SparseArray;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookshelfTasks {

    /**
     * Receives failures that happen before a database step: no signed-in user, a refused or failed
     * request, or an exception while building one; outcomes of the database steps go out as
     * broadcasts instead.
     */
    public interface ErrorListener {
        void onError();
    }

    /**
     * Receivers tell which task failed by KEY_WORKER_FLAG: 71 from the records fetch, 73 from the
     * series save, or the caller's own flag for an insert.
     */
    private static void broadcastError(int errorCode, int flag) {
        Intent intent = new Intent("bs_fail");
        intent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * The argument order changes here: the member id comes first in insertBookshelfItem.
     */
    public static void addBookshelfItemAsync(int flag, int itemId, int itemType, int memberId) {
        // Runs on dataExecutor, while the fetch and sync tasks run on taskExecutor.
        VVPApplication.instance.dataExecutor.execute(() -> insertBookshelfItem(memberId, itemId, itemType, flag));
    }

    /**
     * result goes into the Intent as Serializable. The int and long values passed here are boxed
     * as Integer and Long, which qualify.
     */
    private static void broadcastSuccess(int flag, Object result, int bookId, int bookType) {
        Intent intent = new Intent("bs_success");
        intent.putExtra("KEY_WORKER_FLAG", flag);
        intent.putExtra("KEY_WORKER_DATA", (Serializable) result);
        // The fetch and sync tasks pass -1 for result, id and type, so only the insert task sends
        // real values in these extras.
        intent.putExtra("KEY_BOOKSHELF_ITEM_ID", bookId);
        intent.putExtra("KEY_BOOKSHELF_TYPE", bookType);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * The url parameter receives the response text that fetchWithCallback hands over through
     * runFetchTask; processRecords stores it for userId, and only a return of 1 counts as success.
     */
    private static void updateLocalRecord(String url, int flag, int userId) {
        int errorCode = 0;

        // Each openDatabase in this class is matched by closeDatabase in a finally block, so the
        // pooled connection is released even when parsing throws.
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            boolean result = ResponseParser.processRecords(dc, url, userId) == 1;
            if (result) {
                broadcastSuccess(flag, -1, -1, -1);
            } else {
                broadcastError(errorCode, flag);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            errorCode = 0;
            broadcastError(errorCode, flag);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Stores the series sync reply against the SeriesInfo objects collected in uploadSeriesItems,
     * keyed by series id; success is broadcast unless syncSeriesList throws.
     */
    private static void saveBookshelfData(String response, SparseArray seriesSparseArray, int flag) {
        int errorCode = 0;

        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            ResponseParser.syncSeriesList(dc, response, seriesSparseArray);

            broadcastSuccess(flag, -1, -1, -1);
        } catch (Exception e) {
            ErrorLogger.log(e);
            errorCode = 0;
            broadcastError(errorCode, flag);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * With no signed-in user the listener is called at once on the caller's thread and nothing is
     * queued.
     */
    public static void fetchForCurrentUser(String identifier, ErrorListener listener) {
        if (VVPApplication.instance.user != null) {
            // The id is read now on the calling thread, so the background fetch uses the user who
            // was signed in at call time.
            final int userId = VVPApplication.instance.user.id;

            VVPApplication.instance.taskExecutor.execute(() -> fetchWithCallback(identifier, userId, listener));
        } else
            notifyError(listener);
    }

    public static void syncSeriesItems(String identifier, ErrorListener listener, ArrayList<BookEntry> items) {
        VVPApplication.instance.taskExecutor.execute(() -> uploadSeriesItems(items, identifier, listener));
    }

    private static void uploadSeriesItems(ArrayList<BookEntry> items, String identifier, ErrorListener listener) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            // When shouldRequest refuses, no request is sent and the listener gets an error.
            if (ServerApi.shouldRequest(dc, 7)) {
                // Holds the same SeriesInfo objects the JSON describes, so the later save step can
                // match the server reply to them.
                SparseArray<SeriesInfo> seriesSparseArray = new SparseArray<>();
                JSONArray ja = new JSONArray();
                // Only series entries are sent. Entries sharing a series id overwrite each other in
                // the sparse array but each still adds a JSON object.
                for (BookEntry bookEntry : items) {
                    if (BookTypeUtil.isSeries(bookEntry.itemType)) {
                        JSONObject jo = new JSONObject();
                        jo.put("seriesId", bookEntry.item.id);
                        jo.put("companyId", bookEntry.item.companyId);
                        jo.put("seriesIdentifier", bookEntry.item.identifier);
                        jo.put("companyIdentifier", bookEntry.item.companyIdentifier);
                        ja.put(jo);
                        seriesSparseArray.put(bookEntry.item.id, (SeriesInfo) bookEntry.item);
                    }
                }

                // The finally block closes the connection as soon as this call returns, so the
                // callback does not touch dc; runSaveTask opens its own connection later.
                ServerApi.requestSeriesSync(identifier, new RequestCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> headers) {
                        runSaveTask(73, response, seriesSparseArray);

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        notifyError(listener);
                    }
                }, ja.toString());
            } else
                notifyError(listener);

        } catch (Exception e) {
            ErrorLogger.log(e);
            notifyError(listener);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * A chargeType of 3 needs a purchase; 2 is open to a purchase or to any signed-in user whose
     * type is not 2; any other value is available. Example: chargeType 2, not purchased, no user
     * gives false.
     */
    public static boolean isBookInfoAvailable(BookInfo item) {
        if (item.chargeType == 3) return item.purchased;
        else {
            if (item.chargeType == 2)
                return item.purchased || (VVPApplication.instance.user != null && VVPApplication.instance.user.type != 2);
        }
        return true;
    }

    public static boolean isBookEntryAvailable(BookEntry item) {
        int format;

        // Non-book entries get format 3, so they are available only when purchased.
        if (BookTypeUtil.isBook(item.itemType))
            format = ((BookInfo) item.item).chargeType;
        else
            format = 3;

        if (format == 3) return item.item.purchased;
        else {
            if (format == 2)
                return item.item.purchased || (VVPApplication.instance.user != null && VVPApplication.instance.user.type != 2);
        }
        return true;
    }

    private static void insertBookshelfItem(int memberId, int itemId, int itemType, int flag) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();

        try {
            // A -1 in any of the three ids skips the insert and leads to a failure broadcast.
            boolean isValid = (memberId != -1) && (itemId != -1) && (itemType != -1);

            long result = -1;
            int errorCode = 0;

            if (isValid) {
                result = BookDataRepository.getInstance().insertItem(dc, memberId, itemId, itemType);
                // insertItem returns -1 on failure. Any other value is a success: 0 when the item
                // is on the shelf already, else the new row's id.
                isValid = result != -1;
            }


            if (isValid) {
                // The long from insertItem is boxed as Long and sent as KEY_WORKER_DATA, together
                // with the item's id and type.
                broadcastSuccess(flag, result, itemId, itemType);
            } else {
                broadcastError(errorCode, flag);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
            int errorCode=0;
            broadcastError(errorCode, flag);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Moves the database step off the request callback onto taskExecutor, under flag 71 from
     * fetchWithCallback.
     */
    private static void runFetchTask(final int flag, final int idu, final String url) {
        VVPApplication.instance.taskExecutor.execute(() -> updateLocalRecord(url, flag, idu));
    }

    private static void runSaveTask(final int flag, final String response, SparseArray<SeriesInfo> seriesSparseArray) {
        VVPApplication.instance.taskExecutor.execute(() -> saveBookshelfData(response, seriesSparseArray, flag));
    }

    /**
     * A null listener means the caller wants no failure notice, so the failure goes unreported
     * here.
     */
    private static void notifyError(ErrorListener listener) {
        if (listener != null)
            listener.onError();
    }

    private static void fetchWithCallback(String identifier, final int userId, ErrorListener listener) {
        try {
            // Exceptions thrown while starting the request reach the catch and the listener, while
            // later failures arrive through onFailure.
            ServerApi.requestRecords(identifier, new RequestCallback() {

                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    runFetchTask(71, userId, response);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    notifyError(listener);
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
            notifyError(listener);
        }
    }
}
