/*
 * Drives page downloads for one book at a time through a single shared instance. load() resets
 * state and stores the book, rereads its info record when the type needs it, and picks a start
 * index by book type. It then fills the main list of the shared PdfTaskQueue and, after saving the
 * book and preparing the document, starts a PdfDownloadThread on the task the queue chooses next.
 * The other public methods edit the queue's main, pdf and secondary lists and set changed. Most
 * methods lock on the DownloadLock singleton, and resetState() both drops the book and cancels the
 * running thread.
 */
package com.bravano.vvportal.download.task;

import android.util.Pair;

import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.download.model.ReadEvent;
import com.bravano.vvportal.download.DownloadState;
import com.bravano.vvportal.download.PdfLoader;
import com.bravano.vvportal.download.PdfViewerData;
import com.bravano.vvportal.download.queue.PdfTaskQueue;
import com.bravano.vvportal.loading.event.LoadingEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.data.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class PdfPageManager {
    /**
     * 下一个任务的索引
     */
    public int pageIndex;

    /**
     * 任务队列是否发生了变化，即添加或移除了任务
     */
    public boolean changed;

    /**
     * 当前显示两页(单页，即独立一页，双页，即左右两页为1个单位)
     */
    public boolean twoPage;
    /**
     * Copied from the book in init(); resetState() sets it back to false.
     */
    public boolean landscape;

    /**
     * True after resetState() and false after init(), so loadIfNotStopped() only advances while a
     * book is active.
     */
    private boolean stopped;

    /**
     * 当前书籍参数
     */
    private Book pdfParams;

    /**
     * 数据类型中的数据对象
     */
    private BookInfo pageData;

    /**
     * 资源读取对象
     */
    private PdfDownloadThread loadTask;

    /**
     * 任务队列
     */
    private final PdfTaskQueue pageCache;

    /**
     * Passed to PdfLoader and to each new thread; resetState() swaps in a fresh DownloadState
     * rather than clearing this one.
     */
    private DownloadState loadParams;

    /**
     * 存放资源读取过程中的参数
     */
    private PdfViewerData pageQueue;
    /**
     * volatile so the unlocked first check in getInstance() sees a fully constructed object.
     */
    private static volatile PdfPageManager instance;
    /**
     * 当前读取索引
     */
    private int currentIndex;

    private PdfPageManager() {
        // The queue is a singleton of its own, so its lists are not owned by this instance;
        // resetState() only calls clearActiveTasks() on it.
        pageCache = PdfTaskQueue.getInstance();
        loadParams = new DownloadState();
        pageQueue = new PdfViewerData();
    }

    /**
     * 先按范围排序，范围相同时按类型排序
     */
    private static int compareTasks(DownloadParam first, DownloadParam second) {
        // Orders by rangeId ascending and, within one range, by type ascending. For example,
        // rangeId 2 against 5 gives -3, so the range-2 task sorts first, while equal ranges with
        // types 4 and 1 give 3.
        int firstValue;
        int secondValue;
        if(first.rangeId != second.rangeId) {
            firstValue = first.rangeId;
            secondValue = second.rangeId;
        } else {
            firstValue = first.type;
            secondValue = second.type;
        }

        return firstValue - secondValue;
    }

    /**
     * Double-checked locking: the synchronized block is entered only while no instance exists, and
     * the inner check stops two threads that both saw null from building two.
     */
    public static PdfPageManager getInstance() {
        if (instance == null) {
            synchronized(PdfPageManager.class) {
                if(instance == null) {
                    instance = new PdfPageManager();
                }
            }
        }

        return instance;
    }

    /**
     * 排序后将范围在指定范围之前的任务移到队尾
     */
    private void sortAndMoveToEnd(int rangeId) {
        // Sorts the main list in place, then moves the leading run with a smaller rangeId to the
        // back, keeping its order. Because the list is sorted, the loop can stop at the first task
        // whose range reaches rangeId. Example: ranges [1, 1, 3, 4] with rangeId 3 become [3, 4,
        // 1, 1]; if every range is smaller, the whole list moves and ends unchanged.
        ArrayList<DownloadParam> pages = this.getPages();
        Collections.sort(pages, (left, right) -> {
            return compareTasks(left, right);
        });
        ArrayList<DownloadParam> before = new ArrayList<>();

        for(int i = 0; i < pages.size(); ++i) {
            DownloadParam page = pages.get(i);
            if(page.rangeId >= rangeId) {
                break;
            }

            before.add(page);
        }

        if(!before.isEmpty()) {
            pages.removeAll(before);
            pages.addAll(before);
        }

    }

    /**
     * checkData() runs first so PdfLoader never gets a missing book or, for types that need it,
     * missing info. The document is prepared before its pages, which start from currentIndex in
     * single or two-page form.
     */
    private void loadDocument(DbConnection2 syncTrans) throws IOException, net.lingala.zip4j.exception.ZipException, JSONException {
        checkData();
        PdfLoader.prepareDocument(pdfParams, pageData, syncTrans, loadParams);
        PdfLoader.preparePages(pdfParams, pageData, syncTrans, twoPage, currentIndex, pageQueue, loadParams);
    }

    private void cachePages(DbConnection2 syncTrans, int bookId, ArrayList<Integer> ids) {
        // An empty id list skips both queries; extra tasks are handed to addSecondaryTasks before
        // the regular tasks for the same ids.
        if (ids.size() > 0) {
            ArrayList<DownloadParam> tasks = BookDbWriter.getInstance().queryTasksByIds(syncTrans, bookId, ids);
            ArrayList<DownloadParam> extraTasks = BookDbWriter.getInstance().queryExtraTasksByIds(syncTrans, bookId, ids);
            pageCache.addSecondaryTasks(extraTasks);
            pageCache.addSecondaryTasks(tasks);
        }

    }

    /**
     * Rebuilds the secondary list under the lock. If any of the three id lists is non-empty, the
     * list is cleared first; then start, range and end tasks are added in that order, followed by
     * rangeData. With all three lists empty, nothing is cleared and rangeData is only appended.
     */
    public void updateCache(DbConnection2 syncTrans, int bookId, ArrayList<Integer> startIds,
                            ArrayList<Integer> rangeIds, ArrayList<Integer> endIds,
                            ArrayList<DownloadParam> rangeData) {
        synchronized (DownloadLock.getInstance()) {
            if (BookDbWriter.getInstance().isBookUpdated(syncTrans, bookId)) {
                this.changed = true;
            }

            if (startIds.size() + rangeIds.size() + endIds.size() > 0) {
                this.clearPending();
            }

            this.cachePages(syncTrans, bookId, startIds);
            this.cachePages(syncTrans, bookId, rangeIds);
            this.cachePages(syncTrans, bookId, endIds);
            if (!rangeData.isEmpty()) {
                this.pageCache.addSecondaryTasks(rangeData);
            }
        }
    }

    /**
     * Puts the tasks from pageIndex onward at the front of the main list. Existing tasks with the
     * same bookId, itemId and type are removed first so none appears twice, and an item-type head
     * gets state 4 through DownloadManager. With an empty main list the tasks go to the pdf list
     * instead. changed is set only when the query returned tasks.
     */
    public void addRange(DbConnection2 syncTrans, int bookId, int pageIndex) {
        synchronized (DownloadLock.getInstance()) {
            ArrayList<DownloadParam> newPages = BookDbWriter.getInstance().queryTasks(syncTrans, bookId, pageIndex);
            ArrayList<DownloadParam> pages = this.getPages();
            if (!newPages.isEmpty()) {
                if (!pages.isEmpty()) {
                    DownloadParam head = pages.get(0);
                    if (head.type == BookTypeUtil.TASK_ITEM) {
                        DownloadManager.updateItemState(syncTrans, 4, head.bookId, head.itemId);
                    }

                    // Both loops run from the end, and the null checks skip null entries on either
                    // side.
                    for (int i = newPages.size() - 1; i > -1; --i) {
                        DownloadParam newPage = newPages.get(i);

                        for (int j = pages.size() - 1; j > -1; --j) {
                            DownloadParam page = pages.get(j);
                            if (newPage != null && page != null && newPage.bookId == page.bookId && newPage.itemId == page.itemId && newPage.type == page.type) {
                                this.removeFromCache(page);
                            }
                        }
                    }

                    pages.addAll(0, newPages);
                } else {
                    this.pageCache.setPdfTasks(newPages);
                }

                this.changed = true;
            }
        }
    }

    /**
     * Replaces the pdf list with the tasks from pageIndex on and writes the display width and
     * height into each returned task; changed is set only when the book is flagged as updated.
     */
    public void updateDisplay(DbConnection2 syncTrans, int bookId, int displayWidth, int displayHeight, int pageIndex) {
        synchronized (DownloadLock.getInstance()) {
            if (BookDbWriter.getInstance().isBookUpdated(syncTrans, bookId)) {
                this.changed = true;
            }

            ArrayList<DownloadParam> pages = BookDbWriter.getInstance().queryTasks(syncTrans, bookId, pageIndex);
            this.pageCache.setPdfTasks(pages);

            for (int i = 0; i < pages.size(); ++i) {
                DownloadParam page = pages.get(i);
                page.displayWidth = displayWidth;
                page.displayHeight = displayHeight;
            }

        }
    }

    /**
     * 初始化当前书籍参数
     *
     * @param book 书籍参数
     */
    private void init(Book book) {
        // resetState() runs first so the previous book's thread is cancelled and its data dropped;
        // it leaves stopped true, hence the reset to false afterwards.
        this.resetState();
        this.stopped = false;
        this.pdfParams = book;
        this.landscape = book.landscape;
    }

    /**
     * Replaces the queue's pdf task list, not the main list.
     */
    private void addPages(ArrayList<DownloadParam> pages) {
        this.pageCache.setPdfTasks(pages);
    }

    /**
     * Adds params to the main list at the front or back, first removing any entry with the same
     * bookId, rangeId and type so a re-added task replaces its old copy; params keep their order.
     * An empty params list leaves the queue untouched.
     */
    private void insertPages(ArrayList<DownloadParam> params, boolean atFront) {
        synchronized (DownloadLock.getInstance()) {
            if (!params.isEmpty()) {
                ArrayList<DownloadParam> pages = this.getPages();

                for (int i = params.size() - 1; i > -1; --i) {
                    DownloadParam param = params.get(i);

                    for (int j = pages.size() - 1; j > -1; --j) {
                        DownloadParam page = pages.get(j);
                        if (param != null && page != null && param.bookId == page.bookId && param.rangeId == page.rangeId && param.type == page.type) {
                            this.removeFromCache(page);
                        }
                    }
                }

                if (atFront) {
                    pages.addAll(0, params);
                } else {
                    pages.addAll(params);
                }
            }

        }
    }

    /**
     * 判断是否需要启动新的读取任务
     *
     * @param param 页参数
     */
    private boolean canLoad(Book book, DownloadParam param) {
        // A new thread is needed when none exists or the current one is not media-ready. A ready
        // thread is replaced only when it works on another book or task, or was cancelled.
        synchronized (DownloadLock.getInstance()) {
            if (loadTask != null && loadTask.isMediaReady())
                return !loadTask.isSameTask(book, param) || loadTask.cancelled;
            return true;
        }
    }

    private void startLoad(DownloadParam param) {
        // The previous thread is cancelled and dropped before the new one is created. The new
        // thread gets the current book, info, state and the currentIndex in force at this moment.
        if (canLoad(pdfParams, param)) {
            cancelTask();
            {
                loadTask = new PdfDownloadThread(pdfParams, pageData, param, loadParams, pageQueue, currentIndex);
                loadTask.start();
            }
        }
    }

    /**
     * For types that need an info record, the record is reread first. When media downloads are
     * allowed but the book has no record yet, the user state is synced and all downloads are
     * paused instead of loading; otherwise loading continues in loadPageData().
     */
    private void openPage(DbConnection normalTrans, DbConnection2 syncTrans) throws IOException, net.lingala.zip4j.exception.ZipException, JSONException {
        synchronized (DownloadLock.getInstance()) {
            if (isDataType()) {
                pageData = BookDbWriter.getInstance().queryBookInfo(syncTrans, this.pdfParams.bookId);
            }

            boolean hasRecord = BookDbWriter.getInstance().hasBookRecord(syncTrans, pdfParams.bookId);
            if (ServerApi.canDownloadMedia() && !hasRecord) {
                ServerApi.syncUserState(true);
                DownloadManager.pauseAll(syncTrans, true);
            } else {
                loadPageData(normalTrans, syncTrans);
            }
        }
    }

    /**
     * Chooses the start index and task list by book type. Info-based books start at the info
     * record's index for the current mode; first-page books start at 0 with all tasks; magazine,
     * image and pdf books start at the stored index pair. A type matching none of these leaves
     * pages null, and the method returns without loading.
     */
    private void loadPageData(DbConnection normalTrans, DbConnection2 syncTrans) throws IOException, net.lingala.zip4j.exception.ZipException, JSONException {
        synchronized (DownloadLock.getInstance()) {
            checkData();
            this.twoPage = PageUtils.isVisible(normalTrans, syncTrans, this.pdfParams);
            checkData();
            ArrayList<DownloadParam> pages = null;
            if (BookTypeUtil.startsFromBookInfo(pdfParams.bookType)) {
                {
                    this.currentIndex = PageUtils.selectRange(this.twoPage, this.pageData);
                    pages = BookDbWriter.getInstance().queryTasksFromInfoIndex(syncTrans, this.pdfParams.bookId, this.currentIndex, this.pdfParams.seriesId, this.twoPage);
                }
            } else if (BookTypeUtil.startsFromFirstPage(pdfParams.bookType)) {
                {
                    this.currentIndex = 0;
                    pages = BookDbWriter.getInstance().queryAllTasks(syncTrans, this.pdfParams.bookId, this.twoPage);
                }
            } else if (BookTypeUtil.isMagazineBook(pdfParams.bookType) || BookTypeUtil.isImageBook(pdfParams.bookType) || BookTypeUtil.isPdfBook(pdfParams.bookType)) {
                {
                    int[] indexes = BookDbWriter.getInstance().queryPageIndexes(syncTrans, this.pdfParams.bookId);
                    // The stored pair holds the single-page index first and the two-page index
                    // second; for example, {5, 3} with twoPage true gives currentIndex 3.
                    this.currentIndex = PageUtils.select(indexes[0], indexes[1], this.twoPage);
                    pages = BookDbWriter.getInstance().queryTasksFromIndex(syncTrans, this.pdfParams.bookId, this.pdfParams.seriesId, this.currentIndex);
                }
            }

            if (pages != null) {
                {
                    this.pageCache.setMainTasks(pages);
                    // An empty list while the queue still has pending tasks ends this book. An
                    // empty list with nothing pending still saves the book, prepares the document
                    // and reaches loadNext(), which ends the book if the queue offers no task.
                    if (pages.isEmpty() && this.pageCache.hasPendingTasks()) {
                        {
                            this.reloadPage(normalTrans, syncTrans);
                        }
                    } else {
                        // Saving happens before document preparation; an exception from
                        // loadDocument() propagates up to load(), which hands it to onError().
                        DownloadManager.saveBook(syncTrans, this.pdfParams);
                        DownloadManager.saveBookRecord(syncTrans, this.pdfParams.memberId, this.pdfParams.bookId, this.pdfParams.companyId);
                        this.loadDocument(syncTrans);
                        this.loadNext(normalTrans, syncTrans);
                    }
                }
            }
        }
    }

    /**
     * 结束当前书籍并重置状态
     */
    private void reloadPage(DbConnection normalTrans, DbConnection2 syncTrans) {
        // Reports the book finished and then resets, which sets stopped and cancels the thread, so
        // later loadIfNotStopped() calls do nothing until the next load().
        synchronized (DownloadLock.getInstance()) {
            DownloadLock.getInstance().finishBook(normalTrans, syncTrans, pdfParams);
            this.resetState();
        }
    }

    /**
     * 加载下一个任务
     */
    private void loadNext(DbConnection normalTrans, DbConnection2 syncTrans) {
        // The queue returns the next task and its index as a pair; both are taken and changed is
        // cleared. A null pair or a null task ends the book through reloadPage().
        synchronized (DownloadLock.getInstance()) {
            Pair next = this.pageCache.chooseNextTask(this.pdfParams);
            if (next != null) {
                DownloadParam param = (DownloadParam) next.first;
                this.pageIndex = (Integer) next.second;
                this.changed = false;
                if (param != null) {
                    this.startLoad(param);
                    return;
                }
            }

            this.reloadPage(normalTrans, syncTrans);
        }
    }

    private void restartIfRunning(DbConnection normalTrans, DbConnection2 syncTrans) {
        // loadTask is read once into a local, and the next task is loaded only while that thread
        // reports media-ready.
        PdfDownloadThread task = loadTask;
        if (task != null && task.isMediaReady()) {
            loadIfNotStopped(normalTrans, syncTrans);
        }

    }

    /**
     * 取消任务
     */
    private void cancelTask() {
        // With no thread running this does nothing.
        synchronized (DownloadLock.getInstance()) {
            if (this.loadTask != null) {
                this.loadTask.cancel();
                this.loadTask = null;
            }
        }
    }

    /**
     * 重置内容
     */
    private void resetState() {
        // 数据参数
        this.pdfParams = null;
        // Leaves the manager stopped. twoPage returns to true until loadPageData() recomputes it,
        // and the thread is cancelled last, after the queue's active tasks are cleared.
        this.pageData = null;
        this.stopped = true;
        // 全局信息
        this.twoPage = true;
        this.landscape = false;
        this.currentIndex = 0;
        // 内容页
        this.pageQueue = new PdfViewerData();
        // 调用参数
        this.loadParams = new DownloadState();
        // 队列内容
        this.pageCache.clearActiveTasks();
        // 状态重置
        this.resetFlags();
        // 后台任务停止
        this.cancelTask();
    }

    /**
     * 状态重置
     */
    private void resetFlags() {
        this.changed = false;
        this.pageIndex = 0;
    }

    /**
     * 验证数据有效性
     */
    private void checkData() {
        // The short-circuit || evaluates isDataType(), which reads the book's type, only when a
        // book is set. load() turns the thrown IllegalArgumentException into an onError() call.
        synchronized (DownloadLock.getInstance()) {
            if (this.pdfParams == null || this.isDataType() && this.pageData == null) {
                throw new IllegalArgumentException("data err");
            }
        }
    }

    /**
     * Dereferences pdfParams, so the book must already be set.
     */
    private boolean isDataType() {
        synchronized (DownloadLock.getInstance()) {
            return BookTypeUtil.needsBookInfo(pdfParams.bookType);
        }
    }

    /**
     * Drops every task of the given book and item from the main list through the queue, and from
     * the pdf list directly; changed is set even when nothing matched. The pdf-list loop runs
     * backward so removing an entry never skips the next one.
     */
    public void removeSeen(int bookId, int itemId) {
        synchronized (DownloadLock.getInstance()) {
            this.changed = true;
            ArrayList<DownloadParam> pages = this.getPages();

            for (int i = pages.size() - 1; i > -1; --i) {
                DownloadParam page = pages.get(i);
                if (page.itemId == itemId && page.bookId == bookId) {
                    this.removeFromCache(page);
                }
            }

            ArrayList<DownloadParam> removedPages = this.getRemovedPages();

            for (int i = removedPages.size() - 1; i > -1; --i) {
                DownloadParam page = removedPages.get(i);
                if (page.itemId == itemId && page.bookId == bookId) {
                    removedPages.remove(page);
                }
            }

        }
    }

    /**
     * Reports the failure and posts a ReadEvent and a LoadingEvent for the book. With a network,
     * books needing info and magazine, image or pdf books are retried through DownloadLock, and
     * other types are not; without one, all downloads are paused. Any exception here is only
     * printed.
     */
    public void onError(DbConnection normalTrans, DbConnection2 syncTrans) {
        synchronized (DownloadLock.getInstance()) {
            try {
                DownloadManager.notifyFailed(pdfParams.bookId);
                EventBus.getDefault().post(new ReadEvent());
                EventBus.getDefault().post(new LoadingEvent(true, pdfParams.bookId));
                if (ServerApi.isNetworkAvailable()) {
                    if (BookTypeUtil.needsBookInfo(this.pdfParams.bookType)) {
                        DownloadLock.getInstance().retryBook(normalTrans, syncTrans, this.pdfParams.bookId, this.pdfParams.companyId);
                    } else if (BookTypeUtil.isMagazineBook(this.pdfParams.bookType) || BookTypeUtil.isImageBook(this.pdfParams.bookType) || BookTypeUtil.isPdfBook(this.pdfParams.bookType)) {
                        DownloadLock.getInstance().retryBook(normalTrans, syncTrans, this.pdfParams.bookId, this.pdfParams.companyId);
                    }
                } else {
                    DownloadManager.pauseAll(syncTrans, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same removal as removeSeen(), but matched by range id, followed by restartIfRunning() so a
     * media-ready thread moves on to the next task.
     */
    public void removeByPageRange(DbConnection normalTrans, DbConnection2 syncTrans, int bookId, int pageRangeNumId) {
        synchronized (DownloadLock.getInstance()) {
            this.changed = true;
            ArrayList<DownloadParam> pages = this.getPages();

            for (int i = pages.size() - 1; i > -1; --i) {
                DownloadParam page = pages.get(i);
                if (page.bookId == bookId && page.rangeId == pageRangeNumId) {
                    this.removeFromCache(page);
                }
            }

            ArrayList<DownloadParam> removedPages = this.getRemovedPages();

            for (int i = removedPages.size() - 1; i > -1; --i) {
                DownloadParam page = removedPages.get(i);
                if (page.bookId == bookId && page.rangeId == pageRangeNumId) {
                    removedPages.remove(page);
                }
            }

            this.restartIfRunning(normalTrans, syncTrans);
        }
    }

    /**
     * Queues the tasks of one page range. If the main list's head is a range-head task, its range
     * state is updated first. For formats other than magazine, image or pdf the method stops
     * there; otherwise the range's tasks are appended to the main list.
     */
    public void loadPages(DbConnection normalTrans, DbConnection2 syncTrans, int bookId, int bookFormat, int pageRangeNumId) {
        synchronized (DownloadLock.getInstance()) {
            ArrayList<DownloadParam> rangePages = BookDbWriter.getInstance().queryRangeTasks(syncTrans, bookId, pageRangeNumId);
            if (!rangePages.isEmpty()) {
                ArrayList<DownloadParam> pages = this.getPages();
                if (!pages.isEmpty()) {
                    DownloadParam head = pages.get(0);
                    if (BookTypeUtil.isRangeHeadType(head.type)) {
                        DownloadManager.updateRangeState(syncTrans, head.bookId, head.rangeId);
                    }
                }

                if (!BookTypeUtil.isMagazineBook(bookFormat) && !BookTypeUtil.isImageBook(bookFormat) && !BookTypeUtil.isPdfBook(bookFormat)) {
                    return;
                }

                this.insertPages(rangePages, false);
                DownloadParam first = rangePages.get(0);
                // When the range starts with a priority task, movable-type tasks are pulled out
                // and the rest are sorted and rotated so ranges from pageRangeNumId on lead. The
                // movable tasks are then appended back, the range tasks also replace the pdf list,
                // and a media-ready thread is moved on.
                if (BookTypeUtil.isPriorityType(first.type)) {
                    this.changed = true;
                    ArrayList<DownloadParam> moved = new ArrayList<>();

                    for (int i = 0; i < pages.size(); ++i) {
                        DownloadParam page = pages.get(i);
                        if (BookTypeUtil.isMovableType(page.type)) {
                            moved.add(page);
                        }
                    }

                    if (!moved.isEmpty()) {
                        pages.removeAll(moved);
                    }

                    this.sortAndMoveToEnd(pageRangeNumId);
                    if (!moved.isEmpty()) {
                        this.insertPages(moved, false);
                    }

                    this.addPages(rangePages);
                    this.restartIfRunning(normalTrans, syncTrans);
                }
            }
        }
    }

    /**
     * Entry point for a new book: init() replaces any previous book, then openPage() loads. Any
     * exception, including the IllegalArgumentException from checkData(), is logged and passed to
     * onError().
     */
    public void load(DbConnection normalTrans, DbConnection2 syncTrans, Book param) {
        synchronized (DownloadLock.getInstance()) {
            this.init(param);

            try {
                this.openPage(normalTrans, syncTrans);
            } catch (Exception e) {
                ErrorLogger.log(e);
                this.onError(normalTrans, syncTrans);
            }

        }
    }

    public void removeFromCache(DownloadParam param) {
        synchronized (DownloadLock.getInstance()) {
            this.pageCache.removeTask(param);
        }
    }

    /**
     * resetState() cancels again, which does nothing once loadTask is null.
     */
    public void clear() {
        synchronized (DownloadLock.getInstance()) {
            this.cancelTask();
            this.resetState();
        }
    }

    public void loadIfNotStopped(DbConnection normalTrans, DbConnection2 syncTrans) {
        synchronized (DownloadLock.getInstance()) {
            if (!this.stopped) {
                this.loadNext(normalTrans, syncTrans);
            }

        }
    }

    /**
     * Recomputes currentIndex from the single and two-page pair for the current mode; for example,
     * 10 and 5 with twoPage true give 5. Tasks from that index are appended to the main list,
     * replacing matching entries. A thread already running keeps the int index it was given.
     */
    public void updateLayout(DbConnection2 syncTrans, int oneViewIndex, int twoViewIndex) {
        synchronized (DownloadLock.getInstance()) {
            {
                currentIndex = PageUtils.select(oneViewIndex, twoViewIndex, twoPage);
                ArrayList<DownloadParam> params = BookDbWriter.getInstance().queryTasksFromIndex(syncTrans, pdfParams.bookId, pdfParams.seriesId, currentIndex);
                if (!params.isEmpty()) {
                    insertPages(params, false);
                }
            }
        }
    }

    public Book getPdfParams() {
        synchronized (DownloadLock.getInstance()) {
            return this.pdfParams;
        }
    }

    public boolean isLoading() {
        synchronized (DownloadLock.getInstance()) {
            // A thread that exists and has not been cancelled counts as loading.
            return this.loadTask != null && !this.loadTask.isCancelled();
        }
    }

    /**
     * These accessors and clear methods pass straight to the queue without taking the DownloadLock
     * monitor. The main list returned here is edited directly by callers in this class.
     */
    public ArrayList<DownloadParam> getPages() {
        return pageCache.getMainTasks();
    }

    /**
     * Returns the queue's pdf task list, the one removeSeen() and removeByPageRange() prune.
     */
    public ArrayList<DownloadParam> getRemovedPages() {
        return pageCache.getPdfTasks();
    }

    /**
     * Returns the secondary list that updateCache() fills.
     */
    public ArrayList<DownloadParam> getCachedPages() {
        return pageCache.getSecondaryTasks();
    }

    public void clearCache() {
        pageCache.clearPdfTasks();
    }

    /**
     * Empties the secondary list; updateCache() calls this before refilling it.
     */
    public void clearPending() {
        pageCache.clearSecondaryTasks();
    }
}
