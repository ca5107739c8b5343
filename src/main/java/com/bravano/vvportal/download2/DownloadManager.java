package com.bravano.vvportal.download2;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection2;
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
 * 3 done, 4 waiting for Wi-Fi).
 */
public final class DownloadManager {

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
}
