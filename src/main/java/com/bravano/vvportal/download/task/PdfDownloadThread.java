/*
 * Runs one book download task on its own thread, choosing a path from the book kind and the task
 * type: fetch a whole file, fetch a byte range covering several page-map chunks, or render a
 * single page from chunks already on disk. run holds the lock monitor while execute opens both
 * database connections, calls processTask, records the result through notifyResult and finishTask,
 * and then asks the shared PdfPageManager to load the next work. Before each step the code checks
 * the cancelled flag and taskQueue.changed, and returns early if either is set. Failures go to
 * handleFailure, which, depending on the book kind, rethrows, drops the first pending task, or
 * resets the manager's page index. Callbacks that come from outside (onTaskSuccess, onTaskError,
 * cancel and the query methods) synchronize on the DownloadLock instance.
 */
package com.bravano.vvportal.download.task;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.download.helper.DownloadDispatcher;
import com.bravano.vvportal.download.DownloadState;
import com.bravano.vvportal.download.PdfViewerData;
import com.bravano.vvportal.download.ProgressReporter;
import com.bravano.vvportal.download.VideoDownloadTask;
import com.bravano.vvportal.download.helper.ViewerLauncher;
import com.bravano.vvportal.exception.DataException;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.loading.LoadingUtil;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.viewer.pdf.PdfPageRenderer;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PageMapEntry;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PageRange;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PdfInfo;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;
import com.bravano.vvportal.viewer.pdf.data.model.BookInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;

/**
 * Most fields are public because downloader and bigFileHandler are built with this thread and act
 * on it.
 */
public class PdfDownloadThread extends Thread {
    public final Book book;
    public final DownloadParam task;
    public final BookInfo bookInfo;
    /**
     * Holds the primary and secondary page lists and the secondary PdfInfo; page N is read at
     * index N - 1 in both lists.
     */
    private final PdfViewerData pageMaps;
    /**
     * Reset value for progress.size when a map scan finds nothing missing; finishTask compares
     * progress.size with it to decide whether a type 12 task is complete.
     */
    public final int firstPage;

    public final DownloadState downloadState;
    /**
     * Shared singleton; its changed flag aborts work between steps, and its pageIndex selects
     * which pending list finishTask and handleError act on.
     */
    public final PdfPageManager taskQueue = PdfPageManager.getInstance();
    /**
     * progress.size keeps the map-scan position between calls and is reset at the end of run.
     */
    public final LoadState progress = new LoadState();

    /**
     * Set by cancel() and cleared at the start of run; checked before every download or render
     * step.
     */
    public boolean cancelled;
    public File outputFile;

    /**
     * Created lazily by generatePage and set to null at the end of run, so each run starts with a
     * fresh renderer.
     */
    private PdfPageRenderer pageWriter;
    public PageMapEntry pageMapEntry;
    /**
     * Computed once from bookInfo on the first render; unlike pageWriter, run never clears it.
     */
    private String cacheDirPath;
    private final FileDownloader downloader;
    private final VideoDownloadTask bigFileHandler;

    PdfDownloadThread(Book book, BookInfo bookInfo, DownloadParam task, DownloadState downloadState,
                        PdfViewerData pageMaps, int firstPage) {
        this.downloader = new FileDownloader(this);
        this.bigFileHandler = new VideoDownloadTask(this);
        this.book = book;
        this.bookInfo = bookInfo;
        this.task = task;
        this.downloadState = downloadState;
        this.pageMaps = pageMaps;
        this.firstPage = firstPage;
    }

    /**
     * For task types 20 and 25 the passed-in cache file is replaced by the book's PDF file; other
     * types keep it. A null result is returned without any download, and an existing file is
     * returned unchanged.
     */
    private File fetchIfMissing(DbConnection2 conn2, URL url ,DownloadParam param, File resultFile) throws IOException {
        if (param.type == 20 || param.type == 25) {
            resultFile = BookFileUtil.getPdfFile(param.bookId ,param.name);
        }
        if (resultFile != null && !resultFile.exists()) {
            downloader.downloadFile(conn2, url, -1, -1, param, resultFile);
        }
        return resultFile;
    }

    // Finds the first run of missing map chunks from the current position and downloads that range.
    private void downloadNearbyMaps(DbConnection conn, DbConnection2 conn2, URL url, DownloadParam param) throws DataException, IOException, ZipException {
        // hasNoMapData is true only when all three map sources are null, so this rejects only a
        // wholly empty map set.
        if (hasNoMapData()) {
            throw new IOException("download pdf map arguments are null checkWifi the maps or list");
        }

        int totalPages = pageMaps.getSecondaryPages().size();
        // Steps back one from the stored position so the scan re-checks the last entry; for
        // example, 5 becomes 4, and 0 stays 0.
        progress.size = progress.size == 0 ? 0 : progress.size - 1;
        int startIndex = -1;
        int page = progress.size;
        boolean foundChunk = false;

        // Within the entries whose page file is missing, the first one whose chunk is also missing
        // starts a run. When a run has started, the next entry with a chunk on disk ends it.
        // Example: chunks missing at indexes 2 and 3 and present at 4 give startIndex 2 and a stop
        // at page 4. Entries with a chunk and a page number of 3 or less are rendered on the way.
        while (page < totalPages) {
            // Returns without downloading; progress.size keeps whatever value the scan has
            // reached.
            if (cancelled || taskQueue.changed) return;
            PageMapEntry bigPage = pageMaps.getSecondaryPages().get(page);
            File mapChunk = new File(bigPage.path);
            File mapFile = BookFileUtil.getPageFile(param.bookId, bigPage.pageNumber, param.name);
            if (!mapFile.exists()) {
                // progress.size takes the entry's page number here, not the list index.
                if (!mapChunk.exists()) { if (!foundChunk) { startIndex = page; progress.size = bigPage.pageNumber; foundChunk = true; } }
                else { if (bigPage.pageNumber <= 3) { generatePage(conn, conn2, book.key, param.bookId, param.name, bigPage.pageNumber); } if (foundChunk) break; }
            }
            page++;
        }

        // Nothing missing was found; setting progress.size to firstPage lets finishTask treat the
        // type 12 task as done.
        if (startIndex == -1) progress.size = firstPage;
        else {
            // Seeds the attachment progress with the byte offset of the first missing entry.
            downloadState.attachmentProgress = pageMaps.getSecondaryPages().get(startIndex).offset;
            // page is either the index of the chunk that ended the run or totalPages when the list
            // ran out.
            downloadMapRange(conn, conn2, url, param, startIndex, page);
        }
    }

    /**
     * Issues a single range request that runs from the start bound of the first entry's page to
     * the end bound of the last entry's page, both looked up in the secondary pageMap. An empty
     * sublist downloads nothing, and a missing bound throws.
     */
    private void downloadMapRange(DbConnection conn, DbConnection2 conn2, URL url, DownloadParam param, int fromIndex, int toIndex) throws DataException, IOException, ZipException {
        ArrayList<PageMapEntry> pages = PageUtils.subList(pageMaps.getSecondaryPages(), fromIndex, toIndex);
        if (!pages.isEmpty()) {
            // This local shadows the firstPage field.
            PageMapEntry firstPage = pages.get(0);
            PageRange bounds = pageMaps.getSecondaryPdfInfo().pageMap.get(firstPage.pageNumber);
            PageMapEntry lastPage = pages.get(pages.size() - 1);
            PageRange lastBounds = pageMaps.getSecondaryPdfInfo().pageMap.get(lastPage.pageNumber);
            if (bounds != null && lastBounds != null) {
                downloader.downloadRange(conn, conn2, url, bounds.start, lastBounds.end, param, pages);
            } else {
                throw new IOException("download pdf map arguments are null checkWifi the maps");
            }
        }
    }

    /**
     * Always uses this thread's own task, with the URL built from its name and type alone.
     */
    private void downloadFromUrl(DbConnection2 conn2) throws IOException, ZipException, JSONException {
        String url = DownloadUtils.getPdfUrl(task.name, task.type);
        downloadByType(conn2, new URL(url), task);
    }

    /**
     * Local books do not save type 13 and 14 tasks, and save a type 12 task only when
     * bookInfo.startPage equals firstPage; local TASK_ITEM tasks also get state 3 with
     * param.extra. HTTP books always save. Split, series and course books save and, for
     * collectable types, notify the item. finishTask runs after every branch, including book kinds
     * that match none.
     */
    private void notifyResult(DbConnection2 conn2, DownloadParam param) {
        synchronized (DownloadLock.getInstance()) {
            if (BookTypeUtil.isLocalBook(book.bookType)) {
                if (param.type != 13 && param.type != 14) {
                    if ((bookInfo.startPage == firstPage || param.type != 12)) {
                        if (param.type == BookTypeUtil.TASK_ITEM) {
                            DownloadManager.notifyState(conn2, 3, param.bookId, param.extra);
                        }
                        BookDbWriter.getInstance().save(conn2, param);
                    }
                }
            } else if (BookTypeUtil.isHttpBook(book.bookType)) {
                BookDbWriter.getInstance().save(conn2, param);
            } else if (BookTypeUtil.isSplitBook(book.bookType) || BookTypeUtil.isSeriesBook(book.bookType) || BookTypeUtil.isCourse(book.bookType)) {
                BookDbWriter.getInstance().save(conn2, param);
                if (BookTypeUtil.isCollectable(param.type)) {
                    DownloadManager.notifyItem(conn2, param.bookId, param.page, param.getKey());
                }
            }
            finishTask(conn2, param);
        }
    }

    /**
     * Only IOException, SQLException and JSONException are handled; anything else is rethrown.
     * With pageIndex 0, a first pending task of type 1, -1, 11, 12, 15, 16 or 17 rethrows, so
     * handleFailure logs it and calls onError instead of loading more. Other types are dropped
     * from the cache, and TASK_ITEM tasks are reported with state 5. With pageIndex 1 or 2, the
     * index is reset to 0 and the matching list is cleared if present.
     */
    private void handleError(DbConnection2 conn2, Exception e, ArrayList<DownloadParam> pages) throws Exception {
        if (e instanceof IOException || e instanceof SQLException || e instanceof JSONException) {
            ErrorLogger.log(e);
            if (taskQueue.pageIndex == 0) {
                if (!pages.isEmpty()) {
                    DownloadParam task = pages.get(0);
                    switch (task.type) {
                        case 1:
                        case -1:
                        case 11:
                        case 15:
                        case 12:
                        case 16:
                        case 17:
                            throw e;
                        default:
                            taskQueue.removeFromCache(task);
                            if (task.type == BookTypeUtil.TASK_ITEM) {
                                DownloadManager.notifyState(conn2, 5, task.bookId, task.page);
                            }
                    }
                }
            } else if (taskQueue.pageIndex == 2) {
                taskQueue.pageIndex = 0;
                if(taskQueue.getRemovedPages() != null){
                    taskQueue.clearCache();
                }
            } else if (taskQueue.pageIndex == 1) {
                taskQueue.pageIndex = 0;
                if(taskQueue.getCachedPages() != null){
                    taskQueue.clearPending();
                }
            }
        } else {
            throw e;
        }
    }

    /**
     * Starts from the cache file; book kinds other than the three handled keep that file and
     * download nothing. The resolved file is dispatched only if no cancel or queue change happened
     * during the download.
     */
    private void downloadByType(DbConnection2 conn2, URL url, DownloadParam param) throws IOException, ZipException, JSONException {
        File file = BookFileUtil.getCacheFile(param.bookId, param.name);
        if (BookTypeUtil.isLocalBook(book.bookType)) {
            file = resolveFile(conn2, url, param, file);
        } else if (BookTypeUtil.isHttpBook(book.bookType)) {
            file = downloadIfMissing(conn2, url, param, file);
        } else if (BookTypeUtil.isSplitBook(book.bookType) || BookTypeUtil.isSeriesBook(book.bookType) || BookTypeUtil.isCourse(book.bookType)) {
            file = fetchIfMissing(conn2, url, param, file);
        }
        if (!cancelled && !taskQueue.changed) {
            DownloadDispatcher.dispatch(book, bookInfo, conn2, param, file, taskQueue.twoPage, firstPage, pageMaps, downloadState);
        }
    }

    /**
     * The head task is removed from the cache before the failure is reported; an empty list does
     * nothing.
     */
    private void notifyFirstTask(DbConnection2 conn2, ArrayList<DownloadParam> tasks) {
        if (!tasks.isEmpty()) {
            DownloadParam task = tasks.get(0);
            taskQueue.removeFromCache(task);
            int type = task.type;
            if (BookTypeUtil.isCollectable(type)) {
                DownloadManager.notifyFailure(conn2, task.bookId, task.page);
            } else if (BookTypeUtil.needsLoadingDialog(type)) {
                LoadingUtil.show(book.bookId);
            }
        }
    }

    /**
     * Returns false only for types 26 and 27 of split, series or course books, which go to
     * bigFileHandler; execute then skips loading the next task. A cancelled or changed run still
     * returns true, so execute asks the queue to continue.
     */
    private boolean processTask(DbConnection conn, DbConnection2 conn2) throws DataException, IOException, InterruptedException, ExecutionException, ZipException, JSONException {
        if (!cancelled && !taskQueue.changed) {
            if (BookTypeUtil.isLocalBook(book.bookType)) {
                dispatchTask(conn, conn2);
            } else if (BookTypeUtil.isHttpBook(book.bookType)) {
                downloadFromUrl(conn2);
            } else if (BookTypeUtil.isSplitBook(book.bookType) ||  BookTypeUtil.isSeriesBook(book.bookType) || BookTypeUtil.isCourse(book.bookType)) {
                if(task.type == 26 || task.type == 27){
                    bigFileHandler.prepareDownload(conn, conn2, task);
                    return false;
                }else{
                    downloadFromUrl(conn2);
                }
            }
            if (!cancelled && !taskQueue.changed) {
                notifyResult(conn2, task);
            }
            return true;
        }
        return true;
    }

    /**
     * A null file is returned as is; an existing file is not fetched again.
     */
    private File downloadIfMissing(DbConnection2 conn2, URL url, DownloadParam param, File file) throws IOException {
        if (file != null && !file.exists()) {
            downloader.downloadFile(conn2, url, -1, -1, param, file);
        }
        return file;
    }

    /**
     * Type 11 fetches an auth key. Type -1 resolves its URL under bookInfo.basePath and reports
     * progress after downloading. Type 12 scans for missing map chunks, type 13 renders a page,
     * and type 14 fetches one chunk and then renders. All other types download by book kind.
     */
    private void dispatchTask(DbConnection conn, DbConnection2 conn2) throws DataException, IOException, InterruptedException, ExecutionException, ZipException, JSONException {
        if (task.type == 11) {
            downloader.fetchAuthKey(conn2, task);
        } else if (task.type == -1) {
            String pdfPath = DownloadUtils.getPdfUrl(bookInfo.basePath + File.separator + task.name, task.type);
            downloadByType(conn2, new URL(pdfPath), task);
            ProgressReporter.report(book, bookInfo, downloadState, conn2, task.type);
        } else {
            String taskUrl = DownloadUtils.getPdfUrl(task.name, task.type);
            URL urlLink = new URL(taskUrl);
            if (task.type == 12) {
                downloadState.pageCount = pageMaps.getSecondaryPdfInfo().pageCount;
                downloadNearbyMaps(conn, conn2, urlLink, task);
            } else if (task.type == 13) {
                // Type 13 renders only while the viewer shows this book or the manager is in
                // landscape; otherwise the task ends without work, and notifyResult then skips
                // saving it.
                if ((VVPApplication.instance.viewerShowing && VVPApplication.instance.viewerBookId == book.bookId) || taskQueue.landscape) {
                    if (generatePage(conn, conn2, book.key, task.bookId, task.name, task.page)) {
                        BookDbWriter.getInstance().save(conn2, task);
                        // Rendering any of the first three pages prepares the viewer for the book.
                        if (task.page <= 3) {
                            ViewerLauncher.prepare(book);
                        }
                    } else {
                        // The IllegalStateException reaches execute's generic catch and goes
                        // through handleFailure.
                        throwParseError();
                    }
                }
            } else if (task.type == 14) {
                downloadPreviousMap(conn, conn2, urlLink, task);
                if (!cancelled && !taskQueue.changed && !generatePage(conn, conn2, book.key, task.bookId, task.name, task.page)) {
                    throwParseError();
                }
            } else {
                downloadByType(conn2, urlLink, task);
            }
        }
    }

    /**
     * Despite its name, this reads index param.page - 1, the same entry generatePage uses for page
     * param.page, so param.page must be at least 1. Both range ends get that index, and the chunk
     * is fetched only when neither the page file nor the chunk exists.
     */
    private void downloadPreviousMap(DbConnection conn, DbConnection2 conn2, URL url, DownloadParam param) throws DataException, IOException, ZipException {
        if (hasNoMapData()) {
            throw new IOException("download pdf map arguments are null checkWifi the maps or list");
        }
        PageMapEntry prevPage = pageMaps.getSecondaryPages().get(param.page - 1);
        File mapFile = BookFileUtil.getPageFile(param.bookId, prevPage.pageNumber, param.name);
        File mapChunk = new File(prevPage.path);
        if (!mapFile.exists() && !mapChunk.exists()) {
            downloadMapRange(conn, conn2, url, param, param.page - 1, param.page - 1);
        }
    }

    /**
     * With pageIndex 0, every local task except type 12 leaves the cache and returns here. Type 15
     * broadcasts a zip-finished intent while the viewer shows this book, type 13 notifies the book
     * unless its mode is 3, and page 1 of a page task updates the lock with 1. A local type 12
     * task is removed only when progress.size equals firstPage. HTTP, split, series and course
     * books fall through to removal, and any other kind is only logged.
     */
    private void finishTask(DbConnection2 conn2, DownloadParam param) {
        if (taskQueue.pageIndex == 0) {
            if (BookTypeUtil.isLocalBook(book.bookType)) {
                if (param.type != 12) {
                    taskQueue.removeFromCache(param);
                    if (param.type == 15) {
                        if (VVPApplication.instance.viewerShowing && VVPApplication.instance.viewerBookId == book.bookId) {
                            Intent intent = new Intent("com.bravano.vvportal.viewer.download.big.zip.over");
                            BroadcastHelper.sendLocalBroadcast(intent);
                        }
                    } else {
                        if (param.type == 13) {
                            if (book.mode != 3) {
                                DownloadManager.notifyBook(conn2, book, false);
                            }
                            return;
                        }
                        if (param.page == 1 && (param.type == BookTypeUtil.TASK_PAGE || param.type == BookTypeUtil.TASK_PAGE_PLAIN)) {
                            DownloadLock.getInstance().updateTask(param, 1, book.bookType);
                        }
                    }
                    return;
                } else if (progress.size != firstPage) {
                    return;
                }
            } else if (!BookTypeUtil.isHttpBook(book.bookType)
                    && !BookTypeUtil.isSplitBook(book.bookType) && !BookTypeUtil.isSeriesBook(book.bookType) && !BookTypeUtil.isCourse(book.bookType)) {
                BookTypeUtil.logUnsupported(book.bookType);
                return;
            }
        } else {
            // Queued books remove the task from the list selected by pageIndex and report that
            // index to the lock. With any pageIndex other than 1 or 2, no list is touched.
            if (BookTypeUtil.isQueuedBook(book.bookType)) {
                ArrayList<DownloadParam> queue = null;
                if (taskQueue.pageIndex == 2) {
                    queue = taskQueue.getRemovedPages();
                    queue.remove(param);
                } else if (taskQueue.pageIndex == 1) {
                    queue = taskQueue.getCachedPages();
                    queue.remove(param);
                }
                DownloadLock.getInstance().updateTask(param, taskQueue.pageIndex, book.bookType);
                return;
            } else if (!BookTypeUtil.isSplitBook(book.bookType) && !BookTypeUtil.isSeriesBook(book.bookType) && !BookTypeUtil.isCourse(book.bookType)) {
                BookTypeUtil.logUnsupported(book.bookType);
                return;
            }
            // Non-queued split, series and course books leave both the removed list and the cache.
            taskQueue.getRemovedPages().remove(param);
        }
        taskQueue.removeFromCache(param);
    }

    /**
     * Types 1 and 23 swap in another file and return it if it is null or exists; otherwise they
     * download at the end of the method. Type -1 joins basePath with "/", and types -1 and 15
     * download only when the file is missing. Any other type downloads into the given cache file
     * only when it is missing.
     */
    private File resolveFile(DbConnection2 conn2, URL url, DownloadParam param, File file) throws IOException {
        if (param.type == 1) {
            file = BookFileUtil.getDownloadFile(param.bookId, param.name);
            if (file == null || file.exists()) return file;
        } else if (param.type == 23) {
            file = BookFileUtil.getPdfFile(param.bookId, param.name);
            if (file == null || file.exists()) return file;
        } else if (param.type == -1) {
            file = BookFileUtil.getDownloadFile(param.bookId, bookInfo.basePath + "/" + param.name);
            if (!file.exists()) {
                downloader.downloadFile(conn2, url, -1, -1, param, file);
                return file;
            }
            return file;
        } else if (param.type == 15) {
            file = BookFileUtil.getDownloadFile(param.bookId, param.name);
            if (!file.exists()) {
                downloader.downloadFile(conn2, url, -1, -1, param, file);
                return file;
            }
            return file;
        } else {
            if (!file.exists()) {
                downloader.downloadFile(conn2, url, -1, -1, param, file);
            }
            return file;
        }
        downloader.downloadFile(conn2, url, -1, -1, param, file);
        return file;
    }

    /**
     * Both connections are released in finally on every path, including rethrows from
     * handleFailure's own catch.
     */
    private void execute() {
        DbConnection conn = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
        try {
            if (processTask(conn, conn2)) {
                taskQueue.loadIfNotStopped(conn, conn2);
            }
        } catch (DataException e) {
            // A DataException skips logging and failure handling and goes straight to the
            // manager's error handler.
            taskQueue.onError(conn, conn2);
        } catch (Exception e) {
            ErrorLogger.log(e);
            handleFailure(conn, conn2, e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * isQueuedBook is tested before the split, series and course check. If handleError rethrows,
     * the catch logs and calls onError, so loadIfNotStopped is skipped.
     */
    private void handleFailure(DbConnection conn, DbConnection2 conn2, Exception e) {
        try {
            ArrayList<DownloadParam> pages = taskQueue.getPages();
            boolean batchTask = BookTypeUtil.isSplitBook(book.bookType) || BookTypeUtil.isSeriesBook(book.bookType) || BookTypeUtil.isCourse(book.bookType);
            if (BookTypeUtil.isQueuedBook(book.bookType)) {
                handleError(conn2, e, pages);
            } else if (batchTask) {
                notifyFirstTask(conn2, pages);
            }
            taskQueue.loadIfNotStopped(conn, conn2);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            taskQueue.onError(conn, conn2);
        }
    }

    private boolean hasNoMapData() {
        PdfInfo small = pageMaps.getSecondaryPdfInfo();
        PdfInfo big = pageMaps.getPrimaryPdfInfo();
        ArrayList<PageMapEntry> pages = pageMaps.getSecondaryPages();
        return small == null && big == null && pages == null;
    }

    /**
     * The result is recorded first; cancel then marks the thread done and releases bigFileHandler
     * before the queue continues. notifyResult takes the same lock again, which Java allows for
     * the holding thread.
     */
    public void onTaskSuccess(DbConnection2 conn2, DbConnection conn, DownloadParam param) {
        synchronized (DownloadLock.getInstance()) {
            notifyResult(conn2, param);
            cancel();
            taskQueue.loadIfNotStopped(conn, conn2);
        }
    }

    /**
     * Cancels before handling, so later steps that check cancelled stop.
     */
    public void onTaskError(DbConnection2 conn2, DbConnection conn, Exception e){
        synchronized (DownloadLock.getInstance()) {
            e.printStackTrace();
            cancel();
            handleFailure(conn, conn2, e);
        }
    }

    /**
     * A null task gives false without consulting MediaItem.
     */
    public boolean isMediaReady() {
        synchronized (DownloadLock.getInstance()) {
            return task != null && MediaItem.isReady(task.mediaId);
        }
    }

    /**
     * pageNum is 1-based. The method returns true at once if the map file already exists. It
     * returns false when the run is cancelled, the queue changed, or either page entry is null.
     * Otherwise the renderer combines the primary file slice at the entry's offset and length with
     * the secondary chunk to write the page and map files.
     */
    boolean generatePage(DbConnection conn, DbConnection2 conn2, String bookKey, int id, String name, int pageNum) throws DataException, IOException, ZipException {
        synchronized (DownloadLock.getInstance()) {
            if (!cancelled && !taskQueue.changed) {
                File out = BookFileUtil.getMapFile(id, pageNum);
                if (out.exists()) return true;
                ArrayList<PageMapEntry> dl = pageMaps.getSecondaryPages();
                PageMapEntry dlEntry = dl.get(pageNum - 1);
                PageMapEntry pg = pageMaps.getPrimaryPages().get(pageNum - 1);
                if (dlEntry != null && pg != null) {
                    File srcFile = new File(dlEntry.path);
                    File bigFile = new File(pg.path);
                    File pageFile = BookFileUtil.getPageFile(id, pageNum, name);
                    if (pageWriter == null) {
                        pageWriter = new PdfPageRenderer();
                    }

                    if (cacheDirPath == null) {
                        File cacheDir = BookFileUtil.getCacheFile(bookInfo.bookId, bookInfo.cacheName);
                        cacheDirPath = cacheDir.getAbsolutePath();
                    }

                    return pageWriter.writePage(conn, conn2, bookKey, id, pageNum, bigFile, (int) pg.offset, (int) pg.length, srcFile, pageFile, out, cacheDirPath, taskQueue.twoPage, bookInfo.cacheName);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Both the book and the task must be equal by equals for a match; a null book never matches.
     */
    public boolean isSameTask(Book book, DownloadParam task) {
        synchronized (DownloadLock.getInstance()) {
            return book != null && this.book != null && book.equals(this.book) && task.equals(this.task);
        }
    }

    public boolean isCancelled() {
        synchronized (DownloadLock.getInstance()) {
            return cancelled;
        }
    }

    /**
     * Besides setting the flag, releases whatever bigFileHandler holds.
     */
    public void cancel() {
        synchronized (DownloadLock.getInstance()) {
            cancelled = true;
            bigFileHandler.release();
        }
    }

    /**
     * Throws an unchecked exception; inside execute it reaches the generic catch and
     * handleFailure.
     */
    public void checkNetwork() {
        synchronized (DownloadLock.getInstance()) {
            if (!ServerApi.isNetworkAvailable()) {
                throw new IllegalStateException("network error");
            }
        }
    }

    /**
     * Always throws; the lock is released as the exception leaves the block.
     */
    public void throwParseError() {
        synchronized (DownloadLock.getInstance()) {
            throw new IllegalStateException("fail parse pdf");
        }
    }

    @Override
    public void run() {
        // A cancel() made before run starts is discarded here.
        cancelled = false;
        // Only one thread holding this monitor runs execute at a time.
        synchronized (DownloadLock.getInstance().getMonitor()) {
            execute();
        }
        // Dropping the renderer and resetting progress makes the next run start its map scan from
        // the beginning.
        pageWriter = null;
        progress.reset();
    }
}
