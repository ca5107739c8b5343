package com.bravano.vvportal.download;

import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.data.model.BookInfo;

/**
 * Works out how far a book's download has come and stores and tells it (DownloadManager): the
 * share of its tasks done, the task of its pages' PDF (12) counted by the bytes fetched of it.
 */
public final class ProgressReporter {

    private ProgressReporter() {
    }

    public static void report(Book book, BookInfo bookInfo, DownloadState state, DbConnection2 db, int type) {
        int[] counts = BookDbWriter.getInstance().countTasks(db, book.bookId);
        if (counts[1] == 0) {
            return;
        }
        double part = 0;
        if (type == 12 && state.totalBytes > 0) {
            part = Math.min(1.0, (double) state.attachmentProgress / state.totalBytes);
        }
        book.pdfProgress = (int) Math.min(100, (counts[0] + part) * 100 / counts[1]);
        DownloadManager.updatePdfProgress(db, book.bookId, book.pdfProgress);
    }
}
