/*
 * Turns server JSON for books and series into BookDetail or SeriesResult objects through
 * ResponseParser, stores them in two databases, and reports the outcome through local broadcasts
 * or EventBus events. The public methods hand the work to VVPApplication executors and return at
 * once. Each worker opens a DbConnectionManager connection and a ContentDbPool connection, parses
 * and saves, then closes both in a finally block. Some entry points call ServerApi first and
 * handle the response in a RequestCallback that goes back to the executor. bindBookMarks is a
 * separate UI helper that fills a ViewGroup with bookmark labels.
 */
package com.bravano.vvportal.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.ActivationHandler;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.BookShelfDao;
import com.bravano.vvportal.data.dao.content.PathResolver;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.event.BookLoadedEvent;
import com.bravano.vvportal.event.MediaLoadedEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.ActivationCallback;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.model.SeriesResult;
import com.bravano.vvportal.multimedia.model.MediaControlState;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.TextBinder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class BookDetailLoader {

    /**
     * Parses a book response and, only when status is 1 and a book is present, adds purchase
     * state, shelf membership and a resolved file path before the optional save; any other status
     * is returned as parsed, with none of these fields filled.
     */
    private static BookDetail loadBookInfo(DbConnection conn, DbConnection2 conn2, String strResult,
                                          int bookShelfId, boolean saveInfo, boolean getInfo) throws JSONException {
        BookDetail result = ResponseParser.parseBookDetail(conn, conn2, strResult, saveInfo);
        if (result.status == 1 && result.book != null) {
            // Purchase checking needs the shelf id and the book's period goods, so it has to run
            // after parsing and before the result is saved or broadcast.
            PayFlow.checkLocalPurchases(conn, bookShelfId, result.book.periodGoodsList, getInfo);
            // The shelf lookup uses item type 1 here, while the series path uses 2 for the same
            // call.
            result.inShelf = BookShelfDao.getInstance().getShelfItemExists(conn, result.book.id, 1, bookShelfId);
            // Only types that BookTypeUtil says need a file path get one; for the rest filePath
            // stays at whatever the parser set.
            if (BookTypeUtil.needsFilePath(result.book.type)) {
                result.book.filePath = PathResolver.resolve(
                        conn2,
                        result.book.id,
                        result.book.type,
                        false
                );
            }
            // The save runs last so that the stored row already carries inShelf, the purchase
            // state and filePath.
            if (saveInfo) {
                saveDetailAndNotify(conn, conn2, result, false);
            }
        }
        return result;
    }

    /**
     * Series counterpart of loadBookInfo: when status is 1 it checks purchases and looks up the
     * shelf with type 2, and when saveInfo is set it saves with type 2 and passes updateDb on as
     * saveAndNotifyItem's isFirstLoad argument.
     */
    private static SeriesResult loadSeriesInfo(DbConnection conn, DbConnection2 conn2, String strResult,
                                               int bookshelfId, boolean saveInfo, boolean updateDb, boolean getInfo) {
        SeriesResult result = ResponseParser.parseSeriesResult(conn, conn2, strResult, saveInfo);
        if (result.status == 1) {
            PayFlow.checkLocalPurchases(conn, bookshelfId, result.series.periodGoodsList, getInfo);
            result.inShelf = BookShelfDao.getInstance().getShelfItemExists(conn, result.series.id, 2, bookshelfId);
            if (saveInfo) {
                saveAndNotifyItem(conn, conn2, 2, result, updateDb, false);
            }
        }
        return result;
    }

    /**
     * Listeners on "pay_frag_get_info_fail" get the server status under API_RESULT, or 0 when the
     * worker threw before a status was known.
     */
    private static void sendPayInfoFail(int code) {
        Intent intent = new Intent("pay_frag_get_info_fail");
        intent.putExtra("API_RESULT", code);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Does nothing when ServerApi reports no network; otherwise book types go through
     * loadItemForUpdate and every other type through fetchBookDetail. Exceptions are only logged,
     * so the caller gets no failure signal.
     */
    private static void fetchDetailByType(int itemId, int itemType, int flag, String userId, String token, ActivationCallback callback) {
        try {
            if (ServerApi.isNetworkAvailable()) {
                if (BookTypeUtil.isBook(itemType)) {
                    loadItemForUpdate(itemId, itemType, flag, userId, token, callback);
                }
                else {
                    fetchBookDetail(itemId, token, flag, userId, itemType, callback);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Sends the request through loadWithCallbackAsync with the first flag false and no condition,
     * then handles the reply as a series response, not a book response.
     */
    public static void fetchBookDetail(int bookId, String token, int flag, String userId, final int itemType, final ActivationCallback callback) {
        loadWithCallbackAsync(false, bookId, token, flag, userId, null, new RequestCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> params) {
                // The reply is parsed on the application executor instead of inside the callback,
                // so the database work stays off the thread that delivered the response.
                VVPApplication.instance.executor.execute(() -> loadAndNotify(response, callback, bookId, itemType));
            }

            private void loadAndNotify(String response, ActivationCallback callback, int bookId, int itemType) {
                DbConnection conn = DbConnectionManager.getInstance().openDatabase();
                DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
                try {
                    // Passing true as the save flag lets the parser store what it reads while it
                    // parses.
                    SeriesResult result = ResponseParser.parseSeriesResult(conn, conn2, response, true);
                    if (result.status == 1) {
                        BookDataRepository.getInstance().saveSeriesInfo(conn, result.series, false);
                        if (callback != null) {
                            // The activation callback runs only after the series is saved, so
                            // ActivationHandler sees the new row through the same open
                            // connections.
                            runUpdateCallback(conn, conn2, callback);
                        }
                        // The "update_not_exist_item_success" broadcast goes out only for status
                        // 1; any other status or an exception sends nothing.
                        broadcastUpdateItemSuccess(bookId, itemType);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                    ContentDbPool.getInstance().closeDatabase();
                }
            }

            // A failed request sends no broadcast, so listeners hear only about successes.
            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private static void broadcastDetailFail(int code, String tag, int flag) {
        broadcastDetailFailFlagged(code, tag, flag, false);
    }

    /**
     * The action is "detail_fail" followed by the caller's tag; for example, tag "Pay" gives
     * "detail_failPay", so only receivers registered for that exact suffix get it. IS_ADD tells
     * them which branch of insertDetailRecord failed.
     */
    private static void broadcastDetailFailFlagged(int code, String tag, int flag, boolean bool) {
        Intent intent = new Intent("detail_fail" + tag);
        intent.putExtra("KEY_WORKER_ERROR_CODE", code);
        intent.putExtra("IS_ADD", bool);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private static void broadcastDetailSuccess(int flag, String tag, Serializable serializable) {
        broadcastDetailSuccessFlagged(flag, tag, serializable, false);
    }

    /**
     * The success action is built the same way ("detail_success" plus tag), and the payload
     * travels as a Serializable under KEY_WORKER_DATA.
     */
    private static void broadcastDetailSuccessFlagged(int flag, String tag, Serializable serializable, boolean bool) {
        Intent intent = new Intent("detail_success" + tag);
        intent.putExtra("IS_ADD", bool);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        intent.putExtra("KEY_WORKER_DATA", serializable);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Casts itemResult by type: book types must pass a BookDetail and other types a SeriesResult,
     * or the cast throws and is logged. isFirstLoad is not read here. The item-updated broadcast
     * goes out only after the save succeeds.
     */
    private static void saveAndNotifyItem(DbConnection dbConn, DbConnection2 contentConn, int itemType, Object itemResult,
                                          boolean isFirstLoad, boolean updateFlag) {
        try {
            int itemId;
            if (BookTypeUtil.isBook(itemType)) {
                BookDataRepository.getInstance().saveBook(dbConn, contentConn, ((BookDetail) itemResult).book, updateFlag);
                itemId = ((BookDetail) itemResult).book.id;
            } else {
                BookDataRepository.getInstance().saveSeriesInfo(dbConn, ((SeriesResult) itemResult).series, false);
                itemId = ((SeriesResult) itemResult).series.id;
            }
            BroadcastHelper.sendItemUpdated(itemType, itemId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Fixes the type at 1, the code that loadBookInfo uses for books.
     */
    private static void saveDetailAndNotify(DbConnection dbConn, DbConnection2 contentConn, Object itemResult, boolean updateFlag) {
        saveAndNotifyItem(dbConn, contentConn, 1, itemResult, false, updateFlag);
    }

    /**
     * KEY_WORKER_DATA_2 carries the save flag that openBookAsync's caller supplied.
     */
    private static void broadcastBookSuccess(BookDetail bookDetail, boolean isFirstLoad) {
        Intent intent = new Intent("pay_frag_get_book_success");
        intent.putExtra("KEY_WORKER_DATA", bookDetail);
        intent.putExtra("KEY_WORKER_DATA_2", isFirstLoad);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private static void broadcastSeriesSuccess(SeriesResult result, boolean isFirstLoad) {
        Intent intent = new Intent("pay_frag_get_series_success");
        intent.putExtra("KEY_WORKER_DATA", result);
        intent.putExtra("KEY_WORKER_DATA_2", isFirstLoad);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Runs loadBookAndPostEvent on the executor; the result arrives as a BookLoadedEvent, not as a
     * broadcast.
     */
    public static void loadBookAsync(String strResult) {
        VVPApplication.instance.executor.execute(() -> loadBookAndPostEvent(strResult));
    }

    /**
     * Runs on dbExecutor, not the general executor. The outcome comes back as a detail_success or
     * detail_fail broadcast with the action suffix and the flag.
     */
    public static void queueBookLoad(String action, int flag, int memberId, int itemId, int itemType, int companyId, String companyIdentifier, String identifier, boolean isOpen) {
        VVPApplication.instance.dbExecutor.execute(() -> insertDetailRecord(isOpen, memberId, itemId, itemType, companyId, companyIdentifier, identifier, flag, action));
    }

    /**
     * Runs the book worker; listeners get detail_success or detail_fail plus the action suffix,
     * with the flag echoed back.
     */
    public static void loadBookForFlagAsync(String action, int flag, String strResult, int memberId, boolean getInfo) {
        VVPApplication.instance.executor.execute(() -> loadAndBroadcastBook(strResult, memberId, getInfo, flag, action));
    }

    /**
     * Runs the book worker that reports through the pay_frag broadcasts.
     */
    public static void openBookAsync(String strResult, int memberId, boolean saveInfo) {
        VVPApplication.instance.executor.execute(() -> loadBookAndBroadcast(strResult, memberId, saveInfo));
    }

    private static void loadAndBroadcastSeries(String strResult, int memberId, boolean isFirstLoad, int flag, String action) {
        DbConnection conn = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
        try {
            SeriesResult result = loadSeriesInfo(conn, conn2, strResult, memberId, true, false, isFirstLoad);
            broadcastDetailSuccess(flag, action, result);
        } catch (Exception e) {
            ErrorLogger.log(e);
            broadcastDetailFail(0, action, flag);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    public static void loadMediaItemAsync(String strResult, MediaControlState requestState) {
        VVPApplication.instance.executor.execute(() -> loadMediaAndPostEvent(strResult, requestState));
    }

    public static void loadBookMapAsync(HashMap<String, String> ids, HashMap<String, String> companies) {
        VVPApplication.instance.executor.execute(() -> loadBookMapCallback(ids, companies));
    }

    /**
     * Uses only the main database connection, so only DbConnectionManager is opened and closed
     * here.
     */
    private static void insertDetailRecord(boolean bookShouldOpen, int memberId, int itemId, int itemType, int companyId,
                                           String companyIdentifier, String identifier, int flag, String action) {
        DbConnection conn = DbConnectionManager.getInstance().openDatabase();
        try {
            long result;
            // Opening syncs the item using its company and identifiers. Otherwise only a local row
            // is inserted.
            if (bookShouldOpen) {
                result = DbTaskRunner.syncItem(conn, memberId, itemId, itemType, companyId, companyIdentifier, identifier, null, true);
            } else {
                result = DbTaskRunner.insertItem(conn, memberId, itemId, itemType);
            }
            // -1 from either DbTaskRunner call means failure. Any other value is autoboxed to Long
            // and sent as the success payload; for example, a returned 42 arrives as
            // KEY_WORKER_DATA = 42L.
            if (result != -1) {
                broadcastDetailSuccessFlagged(flag, action, result, bookShouldOpen);
            } else {
                broadcastDetailFailFlagged(0, action, flag, bookShouldOpen);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            // An exception is reported in the same way as a -1 result, with error code 0.
            broadcastDetailFailFlagged(0, action, flag, bookShouldOpen);
        }
        finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Only schedules delegateLoad; the callback is invoked later by ServerApi, not by this method.
     */
    public static void loadWithCallbackAsync(boolean isJ, int bookId, String token, int getInfoFlag, String userId, String condition, RequestCallback callback) {
        VVPApplication.instance.executor.execute(() -> delegateLoad(isJ, bookId, token, getInfoFlag, userId, condition, callback));
    }

    public static void loadWithCallbackByNameAsync(boolean saveInfo, int dataType, String resource, String token, int bookShelfId, String param, RequestCallback callback) {
        VVPApplication.instance.executor.execute(() -> delegateLoadByName(saveInfo, dataType, resource, token, bookShelfId, param, callback));
    }

    /**
     * Returns true only when the item is already stored. When it is missing, returns false whether
     * or not a fetch starts; the fetch runs only when isAsync is true, and its result later
     * arrives as "update_not_exist_item_success".
     */
    public static boolean ensureItemExists(DbConnection conn, int itemId, final int itemType, int flag, String userId,
                                          String token, ActivationCallback fetchCallback, boolean isAsync) {
        if (!BookDataRepository.getInstance().containsItem(conn, itemType, String.valueOf(itemId), true)) {
            if (isAsync) {
                fetchDetailByType(itemId, itemType, flag, userId, token, fetchCallback);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true when there are no bookmarks to show (empty, null-like, or the literal text
     * "null") and the decoration and divider are hidden. Returns false after one label per
     * comma-separated entry has been inflated.
     */
    public static boolean bindBookMarks(BookDetail result, Context context, ViewGroup groupBookMark, View vDecoration,
                                 View vDivider, View.OnClickListener clickListener) {
        if (!TextUtils.isEmpty(result.bookMarks) && !result.bookMarks.equals("null")) {
            vDecoration.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.VISIBLE);
            // Old labels are cleared first, so calling this again for the same view does not stack
            // duplicates.
            groupBookMark.removeAllViews();
            // String.split drops trailing empty entries but keeps leading and middle ones; "a,b,"
            // gives two labels, while ",a" gives an empty label followed by "a".
            String[] splitMark = result.bookMarks.split(",");
            LayoutInflater inflater = LayoutInflater.from(context);
            for (String s : splitMark) {
                TextView tvMark = (TextView) inflater.inflate(R.layout.item_book_detail_book_mark, groupBookMark, false);
                TextBinder.setText(tvMark, s);
                // All labels share the one listener, so it must work out which mark was tapped
                // from the clicked view itself.
                tvMark.setOnClickListener(clickListener);
                groupBookMark.addView(tvMark);
            }
            return false;
        } else {
            vDecoration.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
            return true;
        }
    }

    private static void broadcastUpdateItemSuccess(int itemId, int itemType) {
        Intent intent = new Intent("update_not_exist_item_success");
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TYPE", itemType);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Returns at once, with no broadcast, when the user id or the token is empty.
     */
    private static void loadItemForUpdate(final int itemId, final int itemType, int flag, String userId, String token, ActivationCallback callback) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) return;

        // Passes flag as the data type, userId as the resource and itemId as the shelf id to the
        // by-name request. The reply is parsed as a book.
        loadWithCallbackByNameAsync(false, flag, userId, token, itemId, null, new RequestCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> params) {
                VVPApplication.instance.executor.execute(() -> loadAndNotify(response, callback, itemId, itemType));
            }

            private void loadAndNotify(String response, ActivationCallback callback, int itemId, int itemType) {
                DbConnection conn = DbConnectionManager.getInstance().openDatabase();
                DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
                try {
                    BookDetail result = ResponseParser.parseBookDetail(conn, conn2, response, true);
                    if (result.status == 1) {
                        // This path saves with true as the last flag, while the plain load paths
                        // pass false.
                        BookDataRepository.getInstance().saveBook(conn, conn2, result.book, true);
                        if (callback != null) {
                            runUpdateCallback(conn, conn2, callback);
                        }
                        broadcastUpdateItemSuccess(itemId, itemType);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                    ContentDbPool.getInstance().closeDatabase();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Runs with the caller's open connections; it opens and closes none itself.
     */
    private static void runUpdateCallback(DbConnection dbConn, DbConnection2 exConn, ActivationCallback callback) {
        ActivationHandler.handle(dbConn, exConn, callback);
    }

    /**
     * Opens the content connection before the main one and closes them in that same order.
     */
    private static void loadBookAndPostEvent(String strResult) {
        DbConnection2 exConn = ContentDbPool.getInstance().openDatabase();
        DbConnection baseConn = DbConnectionManager.getInstance().openDatabase();
        try {
            BookDetail result = ResponseParser.parseBookDetail(baseConn, exConn, strResult, true);
            if (result.status == 1) {
                if (result.book != null)
                    BookDataRepository.getInstance().saveBook(baseConn, exConn, result.book, false);
            }
            // The event is posted for any parsed status, not just 1, so subscribers must check
            // status themselves. The book is saved only when status is 1 and a book exists.
            EventBus.getDefault().post(new BookLoadedEvent(result));
        } catch (Exception e) {
            ErrorLogger.log(e);
            // On an exception the event carries null instead of a result, and subscribers must
            // handle that.
            EventBus.getDefault().post(new BookLoadedEvent(null));
        } finally {
            ContentDbPool.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs the series worker, whose result goes out through the detail_success or detail_fail
     * broadcasts with the action suffix.
     */
    public static void reloadBookAsync(String action, int flag, String strResult, int memberId, boolean isFirstLoad) {
        VVPApplication.instance.executor.execute(() -> loadAndBroadcastSeries(strResult, memberId, isFirstLoad, flag, action));
    }

    /**
     * Runs the series worker that reports through the pay_frag series broadcasts.
     */
    public static void loadSeriesAsync(String strResult, int memberId, boolean isFirstLoad) {
        VVPApplication.instance.executor.execute(() -> loadSeriesAndBroadcast(strResult, memberId, isFirstLoad));
    }

    /**
     * loadBookInfo is called with saving on, and getInfo is passed through to the purchase check.
     */
    private static void loadAndBroadcastBook(String strResult, int memberId, boolean getInfo, int flag, String action) {
        DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
        DbConnection conn = DbConnectionManager.getInstance().openDatabase();
        try {
            BookDetail result = loadBookInfo(conn, conn2, strResult, memberId, true, getInfo);
            // A non-1 status still counts as success here; the parsed result is broadcast and the
            // receiver has to read its status.
            broadcastDetailSuccess(flag, action, result);
        } catch (Exception e) {
            ErrorLogger.log(e);
            broadcastDetailFail(0, action, flag);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void loadMediaAndPostEvent(String strResult, MediaControlState requestState) {
        DbConnection2 exConn = ContentDbPool.getInstance().openDatabase();
        DbConnection baseConn = DbConnectionManager.getInstance().openDatabase();
        try {
            BookDetail result = ResponseParser.parseBookDetail(baseConn, exConn, strResult, true);
            if (result.status == 1) {
                if (result.book != null)
                    BookDataRepository.getInstance().saveBook(baseConn, exConn, result.book, false);
            }
            // requestState goes back unchanged with the result, so the subscriber can match the
            // event to its own request.
            EventBus.getDefault().post(new MediaLoadedEvent(result, requestState));
        } catch (Exception e) {
            ErrorLogger.log(e);
            // On failure both fields are null, so the request state is not returned.
            EventBus.getDefault().post(new MediaLoadedEvent(null, null));
        } finally {
            ContentDbPool.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public static void loadSeriesMapAsync(HashMap<String, String> ids, HashMap<String, String> companies) {
        VVPApplication.instance.executor.execute(() -> loadSeriesMapCallback(ids, companies));
    }

    /**
     * Passes the arguments straight to ServerApi.loadSeriesInfo; a synchronous throw is logged and
     * the callback is never called.
     */
    private static void delegateLoad(boolean saveInfo, int bookId, String token, int getInfoFlag, String userId, String param, RequestCallback callback) {
        try {
            ServerApi.loadSeriesInfo(saveInfo, bookId, token, getInfoFlag, userId, param, callback);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Same wrapper for ServerApi.loadBookInfo; the arguments keep their positions, whatever names
     * they have here.
     */
    private static void delegateLoadByName(boolean saveInfo, int dataType, String resource, String param, int bookShelfId, String mark, RequestCallback callback) {
        try {
            ServerApi.loadBookInfo(saveInfo, dataType, resource, param, bookShelfId, mark, callback);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * getInfo fills the save flag, and both updateDb and the purchase flag are fixed to true. A
     * non-1 status reaches listeners as its own code on "pay_frag_get_info_fail".
     */
    private static void loadSeriesAndBroadcast(String strResult, int memberId, boolean getInfo) {
        DbConnection conn = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
        try {
            SeriesResult result = loadSeriesInfo(conn, conn2, strResult, memberId, getInfo, true, true);
            if (result.status == 1) {
                broadcastSeriesSuccess(result, getInfo);
            } else {
                sendPayInfoFail(result.status);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            sendPayInfoFail(0);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * Sends the id and company maps in one request; the reply is saved in bulk and no broadcast or
     * event reports the result.
     */
    private static void loadSeriesMapCallback(HashMap<String, String> ids, HashMap<String, String> companies) {
        try {
            ServerApi.loadMoreSeriesBookInfo(ids, companies, new RequestCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> params) {
                    VVPApplication.instance.executor.execute(() -> saveSeries(response));
                }

                private void saveSeries(String response) {
                    DbConnection conn = DbConnectionManager.getInstance().openDatabase();
                    DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
                    try {
                        // ResponseParser stores the whole series list in one call through both
                        // connections.
                        ResponseParser.saveBookSeries(conn, conn2, response);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    } finally {
                        DbConnectionManager.getInstance().closeDatabase();
                        ContentDbPool.getInstance().closeDatabase();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Opens the main connection before the content one; here saveInfo decides whether the book is
     * stored, and the purchase flag is always true.
     */
    private static void loadBookAndBroadcast(String strResult, int memberId, boolean saveInfo) {
        DbConnection conn = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookDetail result = loadBookInfo(conn, conn2, strResult, memberId, saveInfo, true);
            // Only status 1 counts as success; any other status goes out through sendPayInfoFail
            // with that code.
            if (result.status == 1) {
                broadcastBookSuccess(result, saveInfo);
            } else {
                sendPayInfoFail(result.status);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            sendPayInfoFail(0);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * Book counterpart of loadSeriesMapCallback: one request for all ids, with the reply stored in
     * bulk.
     */
    private static void loadBookMapCallback(HashMap<String, String> ids, HashMap<String, String> companies) {
        try {
            ServerApi.loadMoreBookInfo(ids, companies, new RequestCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> params) {
                    VVPApplication.instance.executor.execute(() -> syncBooks(response));
                }

                private void syncBooks(String response) {
                    DbConnection conn = DbConnectionManager.getInstance().openDatabase();
                    DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
                    try {
                        // syncBookList uses both connections so each book's main and content rows
                        // are written together in one pass.
                        ResponseParser.syncBookList(conn, conn2, response);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    } finally {
                        DbConnectionManager.getInstance().closeDatabase();
                        ContentDbPool.getInstance().closeDatabase();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
