/*
 * Runs the app's local database writes for shelf items, channels, members, keywords and
 * current-book state. Some public methods take the caller's DbConnection and run on the caller's
 * thread, leaving opening and closing it to the caller. The others queue a worker on an executor.
 * Almost all use VVPApplication.instance.dbExecutor; updateItemAsync uses updateExecutor. Each
 * worker opens a pooled connection from DbConnectionManager, hands it to a repository or DAO,
 * catches any exception, and calls closeDatabase in finally. Workers that act for the current
 * member read VVPApplication.instance.user.id when they run, not when they are queued.
 */
package com.bravano.vvportal.data;

import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.BookShelfDao;
import com.bravano.vvportal.data.dao.BookShelfDao2;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.model.ActivationCallback;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.event.ItemEvent;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DbTaskRunner {

    /**
     * Passes straight through to BookDataRepository.insertItem on the caller's connection. Unlike
     * syncItem, it does not catch exceptions and does not run pre-sync.
     */
    public static long insertItem(DbConnection dbConnection, int memberId, int itemId, int itemType) {
        return BookDataRepository.getInstance().insertItem(dbConnection, memberId, itemId, itemType);
    }

    /**
     * Returns the shelf row id (0 when the item is on the shelf already), or -1 when the insert
     * fails or anything here throws. Exceptions are logged and never rethrown. Pre-sync runs only
     * once a row id exists.
     */
    public static long syncItem(DbConnection dbConnection, int memberId, int itemId,
                                int itemType, int companyId, String companyIdentifier, String identifier,
                                ActivationCallback activationCallback, boolean noPreSync) {
        // Starting at -1 means an exception thrown by insertItem itself leaves -1 as the returned
        // value.
        long id = -1;
        try {
            id = BookDataRepository.getInstance().insertItem(dbConnection, memberId, itemId, itemType);
            if (id != -1) {
                // ensureItemExists is called even when noPreSync is true, and the flag is passed
                // on to it. Example: insert returns 0 and preSynced is false, so the result is
                // -66666 when noPreSync is false and 0 when it is true.
                boolean preSynced = BookDetailLoader.ensureItemExists(dbConnection, itemId, itemType, companyId, companyIdentifier, identifier, activationCallback, noPreSync);
                // -66666 marks a failed pre-sync unless the caller skips that result
                if (!noPreSync && !preSynced) id = -66666;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        return id;
    }

    /**
     * Builds an SQL fragment that ORs an equality test on columnName for each comma-separated
     * value. Each value is appended as given, so values must already be valid SQL literals. A null
     * or empty string gives an empty builder.
     */
    public static StringBuilder buildOrClause(String values, String columnName) {
        StringBuilder sb = new StringBuilder();

        if (values != null) {
            String[] parts = values.split(",");

            if (!TextUtils.isEmpty(values)) {
                for (String k : parts) {
                    sb.append(" ").append(columnName).append(" = ").append(k).append(" or");
                }
                // The two deleteCharAt calls strip the trailing "or" after the last term. For
                // example, values "3,7" with column "book_id" build " book_id = 3 or book_id = 7
                // or", which becomes " book_id = 3 or book_id = 7 " with a trailing space.
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return sb;
    }

    public static void clearAllRecordsAsync() {
        VVPApplication.instance.dbExecutor.execute(() -> clearAllRecords());
    }

    public static void deleteSeriesAsync(int seriesId) {
        VVPApplication.instance.dbExecutor.execute(() -> deleteSeries(seriesId));
    }

    /**
     * Submitted to updateExecutor, while the other background writes go to dbExecutor. The
     * connection is opened inside run, so it is opened and closed on the executor's thread.
     */
    public static void updateItemAsync(int itemId, int status) {
        VVPApplication.instance.updateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
                try {
                    BookDataRepository.getInstance().updateStatus(dbConnection, status, itemId);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void saveItemAsync(int memberId, int itemId, int itemType, int position) {
        VVPApplication.instance.dbExecutor.execute(() -> saveItemNow(memberId, itemId, itemType, position));
    }

    public static void syncItemAsync(int memberId, int itemId, int itemType, int companyId,
                                     String companyIdentifier, String identifier, ActivationCallback activationCallback) {
        VVPApplication.instance.dbExecutor.execute(() -> syncItemNow(memberId, itemId, itemType, companyId, companyIdentifier, identifier, activationCallback));
    }

    /**
     * Same repository call as updateItemAsync, but on the caller's connection and thread.
     * Exceptions are logged and swallowed, so the caller gets no failure signal.
     */
    public static void updateStatus(DbConnection dbConnection, int status, int itemId) {
        try {
            BookDataRepository.getInstance().updateStatus(dbConnection, status, itemId);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public static void deleteChannelAsync(ChannelInfo ci) {
        VVPApplication.instance.dbExecutor.execute(() -> deleteChannel(ci));
    }

    public static void saveItemListAsync(BookEntry entry) {
        VVPApplication.instance.dbExecutor.execute(() -> saveItemList(entry));
    }

    /**
     * A null or empty list queues nothing at all, whereas the other async methods queue their
     * worker without checking their argument.
     */
    public static void deleteKeywordsAsync(ArrayList<String> keywords) {
        if (keywords != null && !keywords.isEmpty())
            VVPApplication.instance.dbExecutor.execute(() -> deleteKeywords(keywords));
    }

    public static void deleteByKeywordAsync(String keyword) {
        VVPApplication.instance.dbExecutor.execute(() -> deleteByKeyword(keyword));
    }

    private static void clearAllRecords() {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            BookDataRepository.getInstance().clearAllRecords(connection);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public static void setCurrentBookAsync(int bookId) {
        VVPApplication.instance.dbExecutor.execute(() -> setCurrentBook(bookId));
    }

    public static void saveSeriesListAsync(ArrayList<BookEntry> list) {
        VVPApplication.instance.dbExecutor.execute(() -> saveSeriesList(list));
    }

    /**
     * Returns true only when businessType is 1 and the repository call did not throw. Type 2, any
     * other type (for example 3, which falls out of the switch) and any exception all return
     * false.
     */
    public static boolean toggleStatus(DbConnection dbConnection, int status, int businessType, int itemId) {
        try {
            BookDataRepository.getInstance().toggleStatus(dbConnection, status, itemId, businessType);
            switch (businessType) {
                case 1:
                    return true;
                case 2:
                    return false;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        return false;
    }

    private static void setCurrentBook(int bookId) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            long rowsAf = BookDataRepository.getInstance().setCurrentBook(connection, bookId);
            // Only a result other than -1 updates the shared application fields, so a failed
            // update leaves currentBookId as it was. currentBookChanged is only ever set to true
            // here and is not cleared.
            if (rowsAf != -1) {
                VVPApplication.instance.currentBookChanged = true;
                VVPApplication.instance.currentBookId = bookId;
            }
        } catch (Exception e) {
            // Unlike most workers here, failures go to printStackTrace rather than ErrorLogger.
            e.printStackTrace();
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public static void insertChannelAsync(ChannelInfo ci) {
        VVPApplication.instance.dbExecutor.execute(() -> insertChannel(ci));
    }

    private static void saveSeriesList(ArrayList<BookEntry> list) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            // An exception stops the loop, so entries after the failing one are not inserted.
            // Every entry is saved for the member id read when the worker runs.
            for (BookEntry entry : list) {
                BookDataRepository.getInstance().insertItem(connection, VVPApplication.instance.user.id, entry.item.id, entry.itemType);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void deleteSeries(int seriesId) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            // The item type is the fixed value 2 here, where deleteEntryNow passes entry.itemType
            // to the same DAO call.
            BookShelfDao2.getInstance().removeFromShelf(connection, VVPApplication.instance.user.id, seriesId, 2);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void insertChannel(ChannelInfo ci) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            ChannelDao.getInstance().insertChannel(connection, ci);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void deleteKeywords(ArrayList<String> keywords) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            BookDataRepository.getInstance().deleteKeywords(connection, keywords);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void updateChannel(ChannelInfo ci) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            ChannelDao.getInstance().updateChannel(connection, ci);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void deleteChannel(ChannelInfo ci) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            ChannelDao.getInstance().deleteChannel(connection, ci);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * The ItemEvent carrying position is posted only after the insert returns without throwing.
     */
    private static void saveItemNow(int memberId, int itemId, int itemType, int position) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            BookDataRepository.getInstance().insertItem(connection, memberId, itemId, itemType);
            // The position passed in is used only for this event; it is not written to the
            // database.
            EventBus.getDefault().post(new ItemEvent(position));
        } catch (Exception e) {
            // Failures go to printStackTrace, not ErrorLogger, and in that case no event is
            // posted.
            e.printStackTrace();
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void syncItemNow(int memberId, int itemId, int itemType, int companyId,
                                    String companyIdentifier, String identifier, ActivationCallback activationCallback) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            // noPreSync is true here, so the pre-sync result can never turn the id into -66666.
            // The returned id is discarded anyway.
            syncItem(dbConnection, memberId, itemId, itemType, companyId, companyIdentifier, identifier, activationCallback, true);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public static void updateChannelAsync(ChannelInfo ci) {
        VVPApplication.instance.dbExecutor.execute(() -> updateChannel(ci));
    }

    private static void saveItemList(BookEntry entry) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            ArrayList<Integer> ids = new ArrayList<>();

            // A non-book entry is cast to SeriesInfo. If it holds anything else, the
            // ClassCastException is logged and nothing is saved. A series with no books sends an
            // empty id list.
            if (BookTypeUtil.isBook(entry)) {
                // for book save directly
                ids.add(entry.item.id);
            } else {
                // for series save all books
                for (BookInfo bi : ((SeriesInfo) entry.item).books) ids.add(bi.id);
            }

            // A single repository call saves the whole list; for a book the list holds one id.
            BookDataRepository.getInstance().saveItemList(connection, ids);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void deleteByKeyword(String keyword) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            BookDataRepository.getInstance().deleteByKeyword(connection, keyword);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /** Adds the member's row, or rewrites it when the member is stored already. */
    public static void saveUser(ChannelInfo ci) {
        VVPApplication.instance.dbExecutor.execute(() -> saveUserNow(ci));
    }

    private static void saveUserNow(ChannelInfo ci) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            ChannelDao.getInstance().saveUser(connection, ci);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /** Takes the entry (a book or a series) off the current member's shelf. */
    public static void deleteEntry(BookEntry entry) {
        VVPApplication.instance.dbExecutor.execute(() -> deleteEntryNow(entry));
    }

    private static void deleteEntryNow(BookEntry entry) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            // The shelf row is matched on the current member, the item id and the entry's own
            // itemType.
            BookShelfDao2.getInstance().removeFromShelf(connection, VVPApplication.instance.user.id, entry.item.id, entry.itemType);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /** Takes the book entries off the current member's shelf. */
    public static void deleteEntries(ArrayList<BookEntry> entries) {
        VVPApplication.instance.dbExecutor.execute(() -> deleteEntriesNow(entries));
    }

    private static void deleteEntriesNow(ArrayList<BookEntry> entries) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            // The whole list goes to one DAO call, unlike deleteEntryNow, which removes a single
            // item through BookShelfDao2.
            BookShelfDao.getInstance().removeShelfItems(connection, entries);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /** Resets what the shelf shows as new in the series. */
    public static void clearReadProgress(int seriesId) {
        VVPApplication.instance.dbExecutor.execute(() -> clearReadProgressNow(seriesId));
    }

    private static void clearReadProgressNow(int seriesId) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            // Uses BookShelfDao, not BookShelfDao2, and acts on the series id alone, with no
            // member id.
            BookShelfDao.getInstance().resetAddBookCount(connection, seriesId);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
