package com.bravano.vvportal.viewer.pdf;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download.task.PdfPageManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;

/** Tells the page download which pages the viewer shows, so that they are fetched first. */
public final class PdfPageHelper {

    private PdfPageHelper() {
    }

    /** The pages on screen: their tasks go to the front of the book's download queue. */
    public static void notifyPageChanged(int firstPage, int secondPage) {
        VVPApplication.instance.executor.execute(() -> {
            Book book = PdfPageManager.getInstance().getPdfParams();
            if (book == null) {
                return;
            }
            DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
            try {
                PdfPageManager.getInstance().addRange(db2, book.bookId, firstPage);
                if (secondPage != firstPage && secondPage > 0) {
                    PdfPageManager.getInstance().addRange(db2, book.bookId, secondPage);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ContentDbPool.getInstance().closeDatabase();
            }
        });
    }
}
