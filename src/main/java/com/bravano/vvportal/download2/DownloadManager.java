package com.bravano.vvportal.download2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download.queue.DownloadQueueManager;
import com.bravano.vvportal.download.task.PdfPageManager;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloads that run, by id (a book's or a lesson's): each is registered by the code that
 * starts it, with the member it runs for and how it is stopped, and is stopped from here when its
 * book is closed or removed, or when the member logs out or changes. It also keeps the download
 * state of each book and member in viewer.db (download_info; status 1 downloading, 2 paused,
 * 3 done, 4 waiting for Wi-Fi), and tells the screens of each change by local broadcast: the
 * shelf gets ACTION_BOOK_STATE (KEY_BOOK_ID, KEY_DOWNLOAD_STATUS, KEY_DOWNLOAD_PROGRESS), the
 * lists of a book's items ACTION_ITEM_STATE (KEY_BOOK_ID, KEY_ITEM_ID, KEY_ITEM_STATE: 3 done,
 * 4 waiting, 5 failed).
 */
public final class DownloadManager {

    public static final String ACTION_BOOK_STATE = "com.bravano.vvportal.download.book.state";
    public static final String ACTION_ITEM_STATE = "com.bravano.vvportal.download.item.state";
    public static final String KEY_BOOK_ID = "KEY_BOOK_ID";
    public static final String KEY_DOWNLOAD_STATUS = "KEY_DOWNLOAD_STATUS";
    public static final String KEY_DOWNLOAD_PROGRESS = "KEY_DOWNLOAD_PROGRESS";
    public static final String KEY_ITEM_ID = "KEY_ITEM_ID";
    public static final String KEY_ITEM_STATE = "KEY_ITEM_STATE";

    private static final class Running {
        final int userId;
        final Runnable stop;

        Running(int userId, Runnable stop) {
            this.userId = userId;
            this.stop = stop;
        }
    }

    private static final Map<Integer, Running> RUNNING = new HashMap<>();

    private DownloadManager() {
    }

    /** A download has started; stop is run when it is stopped from here. */
    public static void addDownload(int id, int userId, Runnable stop) {
        synchronized (RUNNING) {
            RUNNING.put(id, new Running(userId, stop));
        }
    }

    /** A download has ended by itself. */
    public static void removeDownload(int id) {
        synchronized (RUNNING) {
            RUNNING.remove(id);
        }
    }

    /** Stops the download with this id, if one runs. */
    public static void stopDownload(int id) {
        Running running;
        synchronized (RUNNING) {
            running = RUNNING.remove(id);
        }
        // Stopped outside the lock, so a download that ends inside stop can remove itself.
        if (running != null) {
            running.stop.run();
        }
    }

    /** Stops the downloads of a shelf entry: its book, or each book of its series. */
    public static void stopDownload(com.bravano.vvportal.entity.BookEntry entry) {
        if (com.bravano.vvportal.bookui.BookTypeUtil.isBook(entry.itemType)) {
            stopDownload(entry.item.id);
        } else {
            for (com.bravano.vvportal.entity.BookInfo book : ((com.bravano.vvportal.entity.SeriesInfo) entry.item).books) {
                stopDownload(book.id);
            }
        }
    }

    /** Stops every download that runs for the member. */
    public static void cancelBookDownloads(int userId) {
        List<Running> stopped = new ArrayList<>();
        synchronized (RUNNING) {
            for (Map.Entry<Integer, Running> entry : new ArrayList<>(RUNNING.entrySet())) {
                if (entry.getValue().userId == userId) {
                    stopped.add(RUNNING.remove(entry.getKey()));
                }
            }
        }
        for (Running running : stopped) {
            running.stop.run();
        }
    }

    private static String[] bookArgs(int bookId, int memberId) {
        return new String[]{String.valueOf(bookId), String.valueOf(memberId)};
    }

    /** Writes the book's download row for its member, adding it when there is none yet. */
    public static void saveDownloadInfo(DbConnection2 db, Book book) {
        ContentValues values = new ContentValues();
        values.put("download_media_progress", book.mediaProgress);
        values.put("download_pdf_progress", book.pdfProgress);
        values.put("download_media_status", book.mediaStatus);
        values.put("download_pdf_status", book.pdfStatus);
        // 1 for offline and 2 for online, as DownloadInfoDao keeps it.
        values.put("download_is_offline", book.isOffline ? 1 : 2);
        if (db.update("download_info", values, "download_book_id =? AND download_member_id =?",
                bookArgs(book.bookId, book.memberId)) == 0) {
            values.put("download_book_id", book.bookId);
            values.put("download_member_id", book.memberId);
            db.insert("download_info", "download_book_id", values);
        }
    }

    public static void updatePdfStatus(DbConnection2 db, int pdfStatus, int bookId, int memberId) {
        ContentValues values = new ContentValues();
        values.put("download_pdf_status", pdfStatus);
        db.update("download_info", values, "download_book_id =? AND download_member_id =?", bookArgs(bookId, memberId));
    }

    /** The book's download stops unfinished: what is not done (3) is kept as paused (2). */
    public static void resetDownloadStatus(DbConnection2 db, int bookId, int memberId) {
        ContentValues pdf = new ContentValues();
        pdf.put("download_pdf_status", 2);
        db.update("download_info", pdf, "download_book_id =? AND download_member_id =? AND download_pdf_status <> 3",
                bookArgs(bookId, memberId));
        ContentValues media = new ContentValues();
        media.put("download_media_status", 2);
        db.update("download_info", media, "download_book_id =? AND download_member_id =? AND download_media_status <> 3",
                bookArgs(bookId, memberId));
    }

    // ---- the state of a book's download, written and told ----

    /** Tells the shelf the book's download status and progress. */
    public static void notifyShelf(int bookId, int status, int progress) {
        Intent intent = new Intent(ACTION_BOOK_STATE);
        intent.putExtra(KEY_BOOK_ID, bookId);
        intent.putExtra(KEY_DOWNLOAD_STATUS, status);
        intent.putExtra(KEY_DOWNLOAD_PROGRESS, progress);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private static void notifyItemState(int bookId, int itemId, int state) {
        Intent intent = new Intent(ACTION_ITEM_STATE);
        intent.putExtra(KEY_BOOK_ID, bookId);
        intent.putExtra(KEY_ITEM_ID, itemId);
        intent.putExtra(KEY_ITEM_STATE, state);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /** The current member's download row of the book; null when it has none. */
    private static int[] queryState(DbConnection2 db, int bookId) {
        int[] state = null;
        Cursor c = db.query("download_info", new String[]{"download_pdf_status", "download_pdf_progress"},
                "download_book_id =? AND download_member_id =?", bookArgs(bookId, VVPApplication.instance.user.id),
                null, null, null);
        if (c != null && c.moveToNext()) {
            state = new int[]{c.getInt(0), c.getInt(1)};
        }
        db.closeCursor(c);
        return state;
    }

    /** The book being fetched now: downloading (1), and stoppable from here as a pause. */
    public static void saveBook(DbConnection2 db, Book book) {
        book.pdfStatus = 1;
        saveDownloadInfo(db, book);
        notifyShelf(book.bookId, 1, book.pdfProgress);
    }

    /** The member's record of the book (book_info), made on its first download. */
    public static void saveBookRecord(DbConnection2 db, int userId, int bookId, int companyId) {
        Cursor c = db.query("book_info", new String[]{"book_id"}, "book_id =? AND user_id =?",
                bookArgs(bookId, userId), null, null, null);
        boolean exists = c != null && c.moveToNext();
        db.closeCursor(c);
        if (!exists) {
            ContentValues values = new ContentValues();
            values.put("book_id", bookId);
            values.put("user_id", userId);
            values.put("company_id", companyId);
            db.insert("book_info", null, values);
        }
    }

    /** The book's pages and files fetched so far, in percent. */
    public static void updatePdfProgress(DbConnection2 db, int bookId, int progress) {
        ContentValues values = new ContentValues();
        values.put("download_pdf_progress", progress);
        db.update("download_info", values, "download_book_id =? AND download_member_id =?",
                bookArgs(bookId, VVPApplication.instance.user.id));
        notifyShelf(bookId, 1, progress);
    }

    /** The media file being fetched (a lesson's video), in percent. */
    public static void updateProgress(DbConnection2 db, int bookId, int bookType, int progress) {
        ContentValues values = new ContentValues();
        values.put("download_media_progress", progress);
        db.update("download_info", values, "download_book_id =? AND download_member_id =?",
                bookArgs(bookId, VVPApplication.instance.user.id));
    }

    /** A media file of the book has started downloading. */
    public static void markStarted(DbConnection2 db, int bookId, int bookType) {
        ContentValues values = new ContentValues();
        values.put("download_media_status", 1);
        db.update("download_info", values, "download_book_id =? AND download_member_id =?",
                bookArgs(bookId, VVPApplication.instance.user.id));
    }

    /** Media must wait for Wi-Fi: the downloads stop and wait (4), or are paused (2). */
    public static void markPending(DbConnection2 db, boolean waiting) {
        pauseAll(db, waiting);
    }

    /**
     * Stops every download: the book being fetched stops, and each listed book waits for the
     * network (4) or is paused (2), to go on with the next download started (DownloadLock).
     */
    public static void pauseAll(DbConnection2 db, boolean waiting) {
        synchronized (DownloadLock.getInstance()) {
            PdfPageManager.getInstance().clear();
            DownloadQueueManager queue = DownloadQueueManager.getInstance();
            queue.pauseAll(db);
            int status = waiting ? 4 : 2;
            for (Book book : queue.getDownloadingItems()) {
                updatePdfStatus(db, status, book.bookId, book.memberId);
                notifyShelf(book.bookId, status, book.pdfProgress);
            }
        }
    }

    /** The download of the book gave up: it is kept paused, as far as it came. */
    public static void notifyFailed(int bookId) {
        DbConnection2 db = ContentDbPool.getInstance().openDatabase();
        try {
            updatePdfStatus(db, 2, bookId, VVPApplication.instance.user.id);
            int[] state = queryState(db, bookId);
            notifyShelf(bookId, 2, state == null ? 0 : state[1]);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /** A page of the book is ready: the shelf is told its state as stored, done or not. */
    public static void notifyBook(DbConnection2 db, Book book, boolean done) {
        int[] state = queryState(db, book.bookId);
        notifyShelf(book.bookId, done ? 3 : 1, state == null ? book.pdfProgress : state[1]);
    }

    /** An item task of the book ended in state (3 done, 5 failed). */
    public static void notifyState(DbConnection2 db, int state, int bookId, int itemId) {
        notifyItemState(bookId, itemId, state);
    }

    /** An item's file is there. */
    public static void notifyItem(DbConnection2 db, int bookId, int itemId, String key) {
        notifyItemState(bookId, itemId, 3);
    }

    /** An item's file could not be fetched; the queue goes on without it. */
    public static void notifyFailure(DbConnection2 db, int bookId, int itemId) {
        notifyItemState(bookId, itemId, 5);
    }

    /** The item waits (4) behind the range the reader asked for. */
    public static void updateItemState(DbConnection2 db, int state, int bookId, int itemId) {
        notifyItemState(bookId, itemId, state);
    }

    /** The pages of a range wait behind the range the reader asked for. */
    public static void updateRangeState(DbConnection2 db, int bookId, int rangeId) {
        notifyItemState(bookId, rangeId, 4);
    }
}
