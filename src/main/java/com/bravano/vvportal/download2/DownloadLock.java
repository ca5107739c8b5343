package com.bravano.vvportal.download2;

import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The one lock of the downloads: the download queues, the download threads and the code that
 * deletes a book's files (BookLauncher.clearData, VersionUpgrader) synchronize on this instance,
 * so files are never deleted while they are written. It also takes the lesson downloads that a
 * book asks for, one request a book, for the download service to run.
 */
public final class DownloadLock {

    private static final DownloadLock INSTANCE = new DownloadLock();

    /** A book's lesson download as BookLauncher.refreshLessonListsAsync asks for it. */
    public static final class Request {
        public final int bookId;
        public final int bookType;
        /** Whether the book opens by itself once its first lesson is there. */
        public final boolean isAutoOpen;
        /** The lesson ids from the current one to the end, fetched first. */
        public final ArrayList<Integer> top;
        /** The lesson ids before the current one. */
        public final ArrayList<Integer> bottom;
        /** The one lesson asked for now, ahead of all others. */
        public final ArrayList<Integer> newTop;
        /** The media files of the book's PDF. */
        public final ArrayList<DownloadParam> mediaList;

        Request(int bookId, int bookType, boolean isAutoOpen, ArrayList<Integer> top, ArrayList<Integer> bottom,
                ArrayList<Integer> newTop, ArrayList<DownloadParam> mediaList) {
            this.bookId = bookId;
            this.bookType = bookType;
            this.isAutoOpen = isAutoOpen;
            this.top = top;
            this.bottom = bottom;
            this.newTop = newTop;
            this.mediaList = mediaList;
        }
    }

    /** The requests not yet taken, by book id. */
    private final Map<Integer, Request> requests = new HashMap<>();

    private DownloadLock() {
    }

    public static DownloadLock getInstance() {
        return INSTANCE;
    }

    /** Asks for a book's lessons; a newer request for the same book replaces the one not yet taken. */
    public void startDownload(int bookId, int bookType, boolean isAutoOpen, ArrayList<Integer> top, ArrayList<Integer> bottom,
                              ArrayList<Integer> newTop, ArrayList<DownloadParam> mediaList) {
        synchronized (this) {
            requests.put(bookId, new Request(bookId, bookType, isAutoOpen, top, bottom, newTop, mediaList));
        }
    }

    /** The book's request, removed from those waiting; null when it has none. */
    public Request takeRequest(int bookId) {
        synchronized (this) {
            return requests.remove(bookId);
        }
    }
}
