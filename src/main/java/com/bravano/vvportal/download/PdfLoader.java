package com.bravano.vvportal.download;

import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PageMapEntry;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PdfInfo;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.data.model.BookInfo;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Prepares a PDF book (BookTypeUtil.needsBookInfo) before its pages are fetched: its page map
 * ("book.map" in the book's server folder, the JSON DownloadUtils.parsePdfInfo reads) is fetched
 * once, then read up to the book's last page to fetch (its trial ends there), and split into the
 * pages' entries: each page's own file, fetched by ranges of the book's PDF (the secondary
 * pages), and each page's range within the whole PDF, when that is on disk (the primary pages).
 * Other books have nothing to prepare.
 */
public final class PdfLoader {

    private PdfLoader() {
    }

    private static String mapName(BookInfo info) {
        return info.basePath + "/book.map";
    }

    /** The book's PDF on the server, which its page tasks name. */
    private static String pdfName(BookInfo info) {
        return info.basePath + "/book.pdf";
    }

    /** Fetches the book's page map when it is not on disk. */
    public static void prepareDocument(Book book, BookInfo info, DbConnection2 db, DownloadState state)
            throws IOException, ZipException, JSONException {
        if (!BookTypeUtil.needsBookInfo(book.bookType)) {
            return;
        }
        File map = BookFileUtil.getDownloadFile(book.bookId, mapName(info));
        if (!map.exists()) {
            fetch(new URL(DownloadUtils.getResourcePath(mapName(info))), map);
        }
    }

    /** Reads the page map into the book's page entries. */
    public static void preparePages(Book book, BookInfo info, DbConnection2 db, boolean twoPage, int currentIndex,
                                    PdfViewerData data, DownloadState state) throws IOException, JSONException {
        if (!BookTypeUtil.needsBookInfo(book.bookType)) {
            return;
        }
        File map = BookFileUtil.getDownloadFile(book.bookId, mapName(info));
        PdfInfo pdfInfo = DownloadUtils.parsePdfInfo(readText(map), BookDbWriter.getInstance().queryLastPage(db, book.bookId));
        if (pdfInfo == null) {
            throw new IOException("page map without pages " + map);
        }
        String name = pdfName(info);
        ArrayList<PageMapEntry> pages = DownloadUtils.splitPdfPages(pdfInfo.pageCount, book.bookId, name, false, null, null, pdfInfo);
        ArrayList<PageMapEntry> wholePages = DownloadUtils.splitPdfPages(pdfInfo.pageCount, book.bookId, name, true,
                BookFileUtil.getPdfFile(book.bookId, name), pdfInfo, null);
        data.setPrimaryPdfInfo(pdfInfo);
        data.setPrimaryPages(wholePages);
        data.setSecondaryPdfInfo(pdfInfo);
        data.setSecondaryPages(pages);
        state.pageCount = pdfInfo.pageCount;
        // The bytes the pages to fetch span, from the PDF's start.
        state.totalBytes = pages.isEmpty() ? 0 : pages.get(pages.size() - 1).offset + pages.get(pages.size() - 1).length;
    }

    private static void fetch(URL url, File file) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile raf = null;
        try {
            conn = DownloadUtils.openRangeConnection(url, -1, -1, 0);
            if (conn.getResponseCode() >= 400) {
                throw new IOException("download refused: HTTP " + conn.getResponseCode() + " " + url);
            }
            raf = DownloadUtils.openRandomAccess(tmp, 0);
            raf.setLength(0);
            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                raf.write(buffer, 0, n);
            }
        } finally {
            DownloadUtils.closeQuietly(in, raf, conn);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("rename " + tmp);
        }
    }

    private static String readText(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
