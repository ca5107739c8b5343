package com.bravano.vvportal.download.helper;

import android.content.Intent;

import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;

/**
 * Tells the loading screen that a book's first pages are on disk, so that the viewer can open:
 * the local broadcast ACTION_PAGES_READY, with the book's id in KEY_BOOK_ID, once each of pages 1
 * to 3 that the book has is at BookFileUtil.getMapFile(bookId, page), where the viewer reads its
 * page images. The loading screen registers for it, starts the book's download
 * (DownloadLock.startBook) and asks isReady once, for pages that were there before.
 */
public final class ViewerLauncher {

    public static final String ACTION_PAGES_READY = "com.bravano.vvportal.viewer.download.pages.ready";
    public static final String KEY_BOOK_ID = "KEY_BOOK_ID";

    /** The pages that must be there before the viewer opens. */
    private static final int FIRST_PAGES = 3;

    private ViewerLauncher() {
    }

    /** Sends ACTION_PAGES_READY when the book's first pages are there. */
    public static void prepare(Book book) {
        if (book != null && isReady(book.bookId)) {
            Intent intent = new Intent(ACTION_PAGES_READY);
            intent.putExtra(KEY_BOOK_ID, book.bookId);
            BroadcastHelper.sendLocalBroadcast(intent);
        }
    }

    /**
     * Whether each of the book's pages 1 to 3 is on disk, or is not to be fetched (the book is
     * shorter, or the rest is beyond its trial). Reads viewer.db: call it off the main thread.
     */
    public static boolean isReady(int bookId) {
        DbConnection2 db = ContentDbPool.getInstance().openDatabase();
        try {
            for (int page = 1; page <= FIRST_PAGES; page++) {
                if (!BookFileUtil.getMapFile(bookId, page).exists() && hasPageTask(db, bookId, page)) {
                    return false;
                }
            }
            return true;
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    private static boolean hasPageTask(DbConnection2 db, int bookId, int page) {
        for (DownloadParam task : BookDbWriter.getInstance().queryRangeTasks(db, bookId, page)) {
            if (task.type == 13 || BookTypeUtil.isRangeHeadType(task.type)) {
                return true;
            }
        }
        return false;
    }
}
