package com.bravano.vvportal.download.helper;

import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download.DownloadState;
import com.bravano.vvportal.download.PdfViewerData;
import com.bravano.vvportal.download.ProgressReporter;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;
import com.bravano.vvportal.viewer.pdf.data.model.BookInfo;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;

/**
 * Puts a fetched file where it serves (PdfDownloadThread.downloadByType): a book's zip (15) is
 * unpacked into the book's folder, where its page links and their files are read; a page image
 * (4, 5) goes where the viewer reads pages (BookFileUtil.getMapFile), and the first pages tell
 * the loading screen; other files stay where they were fetched. Each reports the book's progress.
 */
public final class DownloadDispatcher {

    private DownloadDispatcher() {
    }

    public static void dispatch(Book book, BookInfo bookInfo, DbConnection2 conn2, DownloadParam param, File file,
                                boolean twoPage, int firstPage, PdfViewerData pageMaps, DownloadState downloadState)
            throws IOException, ZipException {
        // Nothing was fetched when the download stopped short.
        if (file == null || !file.exists()) {
            return;
        }
        if (param.type == 15) {
            new ZipFile(file).extractAll(BookFileUtil.getBookDir(param.bookId).getAbsolutePath());
        } else if (BookTypeUtil.isRangeHeadType(param.type)) {
            File page = BookFileUtil.getMapFile(param.bookId, param.page);
            if (!file.renameTo(page)) {
                throw new IOException("move page " + file + " to " + page);
            }
            if (param.page <= 3) {
                ViewerLauncher.prepare(book);
            }
        }
        ProgressReporter.report(book, bookInfo, downloadState, conn2, param.type);
    }
}
