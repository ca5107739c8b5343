package com.bravano.vvportal.download2;

import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.dao.media.VideoPlaylistDao;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.download.dao.DownloadInfoDao;
import com.bravano.vvportal.download.helper.ViewerLauncher;
import com.bravano.vvportal.download.queue.DownloadQueueManager;
import com.bravano.vvportal.download.task.PdfPageManager;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.video.model.VideoItem;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one lock of the downloads, and the download service that runs them: the download queues,
 * the download threads and the code that deletes a book's files (BookLauncher.clearData,
 * VersionUpgrader) synchronize on this instance, so files are never deleted while they are
 * written. A book's download is started (startBook) by the loading screen when a book is opened
 * and by the shelf when it is resumed; its tasks are made on its first download, and the books
 * asked for run one at a time through PdfPageManager, the one the reader waits for first. It also
 * takes the lesson downloads that a book asks for, one request a book, and hands them to the
 * book's download when it runs.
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

    /** Held while a download thread works, so one works at a time (PdfDownloadThread.run). */
    private final Object monitor = new Object();

    private DownloadLock() {
    }

    public static DownloadLock getInstance() {
        return INSTANCE;
    }

    public Object getMonitor() {
        return monitor;
    }

    /**
     * Asks for a book's lessons; a newer request for the same book replaces the one not yet taken.
     * The book's download takes it when it runs, or at once when it is running.
     */
    public void startDownload(int bookId, int bookType, boolean isAutoOpen, ArrayList<Integer> top, ArrayList<Integer> bottom,
                              ArrayList<Integer> newTop, ArrayList<DownloadParam> mediaList) {
        synchronized (this) {
            requests.put(bookId, new Request(bookId, bookType, isAutoOpen, top, bottom, newTop, mediaList));
            Book running = PdfPageManager.getInstance().getPdfParams();
            if (running != null && running.bookId == bookId) {
                DbConnection2 db = ContentDbPool.getInstance().openDatabase();
                try {
                    applyRequest(db, takeRequest(bookId));
                } finally {
                    ContentDbPool.getInstance().closeDatabase();
                }
            }
        }
    }

    /** The book's request, removed from those waiting; null when it has none. */
    public Request takeRequest(int bookId) {
        synchronized (this) {
            return requests.remove(bookId);
        }
    }

    private void applyRequest(DbConnection2 db, Request request) {
        if (request != null) {
            PdfPageManager.getInstance().updateCache(db, request.bookId, request.newTop, request.top, request.bottom,
                    request.mediaList);
        }
    }

    // ---- the download service ----

    /**
     * Starts or resumes the book's download for the current member, on the app's executor. The
     * book's download row is made or taken up (DownloadInfoDao.syncInfo: isNewAdd keeps it for
     * reading offline, isAutoStart makes it the book fetched now, ahead of the others), its tasks
     * are made on its first download, and the queue runs it. The loading screen hears of its
     * first pages through ViewerLauncher; the shelf of its state through DownloadManager.
     */
    public void startBook(int bookId, int page, boolean isNewAdd, boolean isAutoStart) {
        VVPApplication.instance.executor.execute(() -> {
            DbConnection conn = DbConnectionManager.getInstance().openDatabase();
            DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
            try {
                synchronized (this) {
                    BookInfo info = BookDataRepository.getInstance().getBook(conn, conn2, bookId);
                    Book book = DownloadInfoDao.getInstance().syncInfo(conn2, conn, bookId, page, isNewAdd, isAutoStart);
                    book.companyId = info.companyId;
                    if (!BookDbWriter.getInstance().hasTasks(conn2, bookId)) {
                        BookDbWriter.getInstance().insertTasks(conn2, book.seriesId, makeTasks(conn2, book, info), false);
                    }
                    int userId = book.memberId;
                    DownloadManager.addDownload(bookId, userId, () -> pauseBook(bookId));
                    DownloadQueueManager queue = DownloadQueueManager.getInstance();
                    queue.addPending(book);
                    queue.saveAndSync(conn2);
                    if (isAutoStart) {
                        queue.updateSelection(book);
                    }
                    Book running = PdfPageManager.getInstance().getPdfParams();
                    if (running == null) {
                        runNext(conn, conn2);
                    } else if (isAutoStart && running.bookId != bookId) {
                        // The book asked for goes ahead of the one running, which waits its turn.
                        PdfPageManager.getInstance().clear();
                        runNext(conn, conn2);
                    } else if (running.bookId == bookId) {
                        // Asked for again while it runs: the viewer may now take its first pages.
                        ViewerLauncher.prepare(running);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                ContentDbPool.getInstance().closeDatabase();
            }
        });
    }

    /** The listed book the queue runs next (the one asked for last goes first), with its lessons. */
    private void runNext(DbConnection conn, DbConnection2 conn2) {
        Book next = DownloadQueueManager.getInstance().getLastDownloading();
        if (next != null) {
            PdfPageManager.getInstance().load(conn, conn2, next);
            if (PdfPageManager.getInstance().getPdfParams() == next) {
                applyRequest(conn2, takeRequest(next.bookId));
            }
        }
    }

    /** Runs the next book after the queue has reset itself from the book it ends. */
    private void runNextLater() {
        VVPApplication.instance.executor.execute(() -> {
            DbConnection conn = DbConnectionManager.getInstance().openDatabase();
            DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
            try {
                synchronized (this) {
                    if (PdfPageManager.getInstance().getPdfParams() == null) {
                        runNext(conn, conn2);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                ContentDbPool.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The book's queue is empty: it is done (3) when all its tasks are, else it stops paused (2)
     * with what is left; it leaves the list and the next book runs.
     */
    public void finishBook(DbConnection conn, DbConnection2 conn2, Book book) {
        synchronized (this) {
            int[] counts = BookDbWriter.getInstance().countTasks(conn2, book.bookId);
            boolean done = counts[0] >= counts[1];
            book.pdfStatus = done ? 3 : 2;
            if (done) {
                book.pdfProgress = 100;
            }
            DownloadManager.saveDownloadInfo(conn2, book);
            DownloadManager.notifyShelf(book.bookId, book.pdfStatus, book.pdfProgress);
            DownloadQueueManager.getInstance().removeDownloadingById(book.bookId);
            DownloadManager.removeDownload(book.bookId);
            runNextLater();
        }
    }

    /**
     * The book's download gave up (PdfPageManager.onError): it stops, kept paused as far as it
     * came, and is tried again when it is started again; the next book runs.
     */
    public void retryBook(DbConnection conn, DbConnection2 conn2, int bookId, int companyId) {
        synchronized (this) {
            PdfPageManager.getInstance().clear();
            DownloadQueueManager.getInstance().removeDownloadingById(bookId);
            DownloadManager.removeDownload(bookId);
            runNextLater();
        }
    }

    /** Pauses the book's download (DownloadManager.stopDownload): it is kept paused (2) and the next book runs. */
    private void pauseBook(int bookId) {
        VVPApplication.instance.executor.execute(() -> {
            DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
            try {
                synchronized (this) {
                    Book running = PdfPageManager.getInstance().getPdfParams();
                    if (running != null && running.bookId == bookId) {
                        PdfPageManager.getInstance().clear();
                    }
                    Book book = DownloadQueueManager.getInstance().removeDownloadingById(bookId);
                    DownloadQueueManager.getInstance().removePendingById(bookId);
                    int userId = book != null ? book.memberId : VVPApplication.instance.user.id;
                    DownloadManager.resetDownloadStatus(conn2, bookId, userId);
                    DownloadManager.notifyShelf(bookId, 2, book != null ? book.pdfProgress : 0);
                    runNextLater();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ContentDbPool.getInstance().closeDatabase();
            }
        });
    }

    /**
     * A task is done (PdfDownloadThread.finishTask): a page file (4, 5) may let the viewer open; the
     * file of a lesson (a task of the secondary or PDF queue) is reported as its item's.
     */
    public void updateTask(DownloadParam param, int source, int bookType) {
        synchronized (this) {
            if (BookTypeUtil.isRangeHeadType(param.type)) {
                ViewerLauncher.prepare(PdfPageManager.getInstance().getPdfParams());
            }
            if (param.itemId > 0) {
                DownloadManager.notifyItem(null, param.bookId, param.itemId, param.getKey());
            }
        }
    }

    // ---- a book's tasks ----

    /**
     * The pages a member may fetch: all of a book he may read (BookLayoutUtil.getFreeActionType 0:
     * bought, free, or free to members and he is one), else its trial pages.
     */
    private static int readablePages(BookInfo info) {
        if (BookLayoutUtil.getFreeActionType(info.chargeType, info.purchased) == 0) {
            return info.totalCount;
        }
        return Math.min(info.trialCount, info.totalCount);
    }

    private static DownloadParam task(Book book, int type, String name, int page, int rangeId) {
        DownloadParam task = new DownloadParam();
        task.bookId = book.bookId;
        task.bookType = book.bookType;
        task.userId = book.memberId;
        task.type = type;
        task.name = name;
        task.page = page;
        task.rangeId = rangeId;
        return task;
    }

    /**
     * The files of a book's first download, in download order. A PDF book: its zip of page links
     * (15), each page's image (5), then each page's own PDF, by ranges of the book's PDF and its
     * page map (12), which the zoom draws pages from (a page without its image is drawn from it by
     * a task 13). A book of page images (image books and journal issues): its zip, then each
     * page's image. A book of lessons: each lesson's file, a cloud video as the encoding
     * recommended (26), another file as it is (1). A book not bought has its trial pages only.
     */
    private static ArrayList<DownloadParam> makeTasks(DbConnection2 db, Book book, BookInfo info) {
        ArrayList<DownloadParam> tasks = new ArrayList<>();
        String path = DownloadUtils.getBookPath(book.bookId);
        int pages = readablePages(info);
        if (BookTypeUtil.isLocalBook(book.bookType)) {
            tasks.add(task(book, 15, path + "/book.zip", 0, 0));
            for (int page = 1; page <= pages; page++) {
                tasks.add(task(book, BookTypeUtil.TASK_PAGE_PLAIN, path + "/pages/" + page + ".png", page, page));
            }
            tasks.add(task(book, 12, path + "/book.pdf", 0, pages + 1));
        } else if (BookTypeUtil.isHttpBook(book.bookType) || BookTypeUtil.isSeriesBook(book.bookType)) {
            tasks.add(task(book, 15, path + "/book.zip", 0, 0));
            for (int page = 1; page <= pages; page++) {
                tasks.add(task(book, BookTypeUtil.TASK_PAGE_PLAIN, path + "/pages/" + page + ".png", page, page));
            }
        } else if (BookTypeUtil.isSplitBook(book.bookType) || BookTypeUtil.isCourse(book.bookType)) {
            List<MediaItem> lessons = BookDbWriter.getInstance().loadBookMultimedia(db, book.bookId, book.bookType, true, false).mediaList;
            String base = VVPApplication.instance.urlConfig.mediaBaseUrl + "/";
            for (int i = 0; i < lessons.size(); i++) {
                MediaItem lesson = lessons.get(i);
                DownloadParam task = null;
                if (MediaItem.isCloudVideo(lesson.unityType) && !TextUtils.isEmpty(lesson.mediaId)) {
                    VideoItem video = VideoPlaylistDao.getInstance().queryRecommended(db, book.bookId, lesson.mediaId);
                    if (video != null) {
                        task = task(book, 26, lesson.fileUrl, 0, i + 1);
                        task.vid = lesson.mediaId;
                        task.transcodeKey = video.getKey();
                    }
                } else if (!TextUtils.isEmpty(lesson.fileUrl)) {
                    String name = lesson.fileUrl.startsWith(base) ? lesson.fileUrl.substring(base.length()) : lesson.fileUrl;
                    task = task(book, 1, name, 0, i + 1);
                }
                if (task != null) {
                    task.itemId = lesson.id;
                    task.mediaId = lesson.id;
                    task.pageCount = lessons.size();
                    task.page = i + 1;
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }
}
