package com.bravano.vvportal.download.task;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download.ProgressReporter;
import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PageMapEntry;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;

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
 * Fetches the files of one download thread over HTTP. The bytes go to a ".tmp" sibling of each
 * file, which becomes the file only once it is whole: a download cut short (the thread cancelled,
 * its queue changed, the app stopped) is taken up where it stopped, with an HTTP Range from the
 * bytes already there. A status of 400 or more (a refused download) is an IOException.
 */
public class FileDownloader {

    /** HTTP's "range not satisfiable": the range asked for starts past the file's end. */
    private static final int RANGE_NOT_SATISFIABLE = 416;

    private final PdfDownloadThread thread;

    public FileDownloader(PdfDownloadThread thread) {
        this.thread = thread;
    }

    private boolean stopped() {
        return thread.cancelled || thread.taskQueue.changed;
    }

    private static void checkStatus(HttpURLConnection conn, URL url) throws IOException {
        if (conn.getResponseCode() >= 400) {
            throw new IOException("download refused: HTTP " + conn.getResponseCode() + " " + url);
        }
    }

    /** Fetches the bytes start to end of url (-1 and -1 for all of it) into file. */
    public void downloadFile(DbConnection2 conn2, URL url, long start, long end, DownloadParam param, File file) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        long offset = DownloadUtils.fileSize(tmp);
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream in = null;
        try {
            conn = DownloadUtils.openRangeConnection(url, start, end, offset);
            // A range past the end: the bytes already there are all of it.
            if (conn.getResponseCode() != RANGE_NOT_SATISFIABLE || offset == 0) {
                checkStatus(conn, url);
                // A server that sends the whole file again is written from the start.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    offset = 0;
                }
                raf = DownloadUtils.openRandomAccess(tmp, offset);
                raf.setLength(offset);
                in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (stopped()) {
                        return;
                    }
                    raf.write(buffer, 0, n);
                }
            }
        } finally {
            DownloadUtils.closeQuietly(in, raf, conn);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("rename " + tmp);
        }
    }

    /**
     * Fetches the bytes start to end of the book's PDF in one request and writes each page's
     * share to its entry's file, page after page; the progress of the pages' task (12) counts
     * them. A page cut short is fetched again whole.
     */
    public void downloadRange(DbConnection conn, DbConnection2 conn2, URL url, long start, long end, DownloadParam param,
                              ArrayList<PageMapEntry> pages) throws IOException {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = DownloadUtils.openRangeConnection(url, start, end, 0);
            checkStatus(connection, url);
            long position = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? start : 0;
            in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (PageMapEntry page : pages) {
                position += skip(in, page.offset - position);
                File file = new File(page.path);
                File tmp = new File(page.path + ".tmp");
                RandomAccessFile raf = DownloadUtils.openRandomAccess(tmp, 0);
                try {
                    raf.setLength(0);
                    long left = page.length;
                    while (left > 0) {
                        if (stopped()) {
                            return;
                        }
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n < 0) {
                            throw new IOException("page " + page.pageNumber + " cut short");
                        }
                        raf.write(buffer, 0, n);
                        left -= n;
                        position += n;
                    }
                } finally {
                    raf.close();
                }
                if (!tmp.renameTo(file)) {
                    throw new IOException("rename " + tmp);
                }
                thread.downloadState.attachmentProgress = position;
                ProgressReporter.report(thread.book, thread.bookInfo, thread.downloadState, conn2, param.type);
            }
        } finally {
            DownloadUtils.closeQuietly(in, null, connection);
        }
    }

    private static long skip(InputStream in, long count) throws IOException {
        long skipped = 0;
        while (skipped < count) {
            long n = in.skip(count - skipped);
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new IOException("stream ended before its page");
                }
                n = 1;
            }
            skipped += n;
        }
        return skipped;
    }

    /** Fetches the key of the book's page files (type 11) and keeps it as the book's key. */
    public void fetchAuthKey(DbConnection2 conn2, DownloadParam param) throws IOException {
        File file = BookFileUtil.getDownloadFile(param.bookId, param.name);
        if (!file.exists()) {
            downloadFile(conn2, new URL(DownloadUtils.getPdfUrl(param.name, param.type)), -1, -1, param, file);
        }
        if (file.exists()) {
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
            thread.book.key = new String(bytes, StandardCharsets.UTF_8).trim();
        }
    }
}
