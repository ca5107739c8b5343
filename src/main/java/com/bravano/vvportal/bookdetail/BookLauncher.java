/*
 * Opens books in the right viewer and saves reading progress in the background. Entry points
 * choose a viewer activity by book type and post a play or stop media event. They store the
 * current book in static fields on BookActivity, start the activity and, for most paths, sync an
 * open record. Most persistence methods are Async wrappers that pass a private static worker to
 * the application executor. Each worker opens a pooled connection, writes, logs failures and
 * closes in finally. The singleton keeps the last opened book's ids and type from setBookState,
 * which clearOpenedBook reads to choose what to stop and delete.
 */
package com.bravano.vvportal.bookdetail;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.dao.content.MediaDbWriter;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.download.dao.DownloadInfoDao;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.PageSize;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.epubx.activity.bean.EpubCatalogItem;
import com.bravano.vvportal.epubx.activity.bean.EpubMarkItem;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.bookui.StatsFileManager;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.event.MediaPlayEvent;
import com.bravano.vvportal.multimedia.event.MediaStopEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FragmentUtils;
import com.bravano.vvportal.util.LessonUtil;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookLauncher {

    /**
     * State of the last opened book, written by setBookState and read by clearOpenedBook; -1 in a
     * field means nothing is recorded for it.
     */
    private int bookId = -1;
    private int mediaId = -1;
    private int bookType = -1;

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread cannot
     * see a half-built instance.
     */
    private static volatile BookLauncher instance = null;

    private BookLauncher() {}

    /**
     * The first null check skips the lock once the instance exists; the second one, inside the
     * lock, stops two threads that both passed the first check from each creating an instance.
     */
    public static BookLauncher getInstance() {
        if (instance == null) {
            synchronized (BookLauncher.class) {
                if (instance == null) {
                    instance = new BookLauncher();
                }
            }
        }
        return instance;
    }

    // 移除某一本书缓存
    public void removeBookCache(final int mBookId) {
        // The directory is resolved on the calling thread; only the recursive delete runs on the
        // executor.
        final File bookRoot = BookFileUtil.getBookDir(mBookId);
        VVPApplication.instance.executor.execute(() -> deleteFile(bookRoot));
    }

    /**
     * Failures are only printed to the stack trace, not sent to ErrorLogger, so a failed cache
     * delete is silent to the caller.
     */
    private static void deleteFile(File file) {
        try {
            BookFileUtil.deleteRecursively(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateLastReadPageAsync(final int mBookId, final int lastPage) {
        VVPApplication.instance.executor.execute(() -> updateLastReadPage(mBookId, lastPage));
    }

    /**
     * Each open on ContentDbPool is matched by closeDatabase in finally, so the pool is closed
     * whether or not the update throws.
     */
    private static void updateLastReadPage(int mBookId, int lastPage) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookDbWriter.getInstance().updateLastPage(db2, mBookId, lastPage);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    public void saveReadingProgressAsync(final int mBookId, final int lastChapterId, final float lastPageSurplus, final int chapterId, final boolean isStartPage, final String tracks, final long trackDate) {
        VVPApplication.instance.executor.execute(() -> saveReadingProgress(mBookId, lastChapterId, lastPageSurplus, chapterId, isStartPage, tracks, trackDate));
    }

    /**
     * Works as an upsert: a null or empty tracks value from the query means no row exists yet, so
     * it inserts; otherwise it updates the row found with the same five keys.
     */
    private static void saveReadingProgress(final int mBookId, final int lastChapterId, final float lastPageSurplus, final int chapterId, final boolean isStartPage, final String tracks, final long trackDate) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            String oldTracks = BookDbWriter.getInstance().queryTracks(db2, mBookId, lastChapterId, lastPageSurplus, chapterId, isStartPage);
            if (oldTracks == null || oldTracks.isEmpty()) {
                BookDbWriter.getInstance().insertTracks(db2, mBookId, lastChapterId, lastPageSurplus, chapterId, isStartPage, tracks, trackDate);
            } else {
                BookDbWriter.getInstance().updateTracks(db2, mBookId, lastChapterId, lastPageSurplus, chapterId, isStartPage, tracks, trackDate);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * Only records state for clearOpenedBook; nothing is opened or stopped here, and chapter id is
     * stored as the media id.
     */
    public void setBookState(final int lastBookId, final int lastChapterId, final int lastBookType) {
        this.bookId   = lastBookId;
        this.mediaId  = lastChapterId;
        this.bookType = lastBookType;
    }

    public void saveBookPositionAsync(final int bookId, final int chapterId, final int page, final float positionOffset, final long trackDate) {
        VVPApplication.instance.executor.execute(() -> saveBookPosition(bookId, chapterId, page, positionOffset, trackDate));
    }

    /**
     * Replaces the stored position for this book and section by deleting before inserting, so
     * repeated saves for one section do not add rows.
     */
    private static void saveBookPosition(int mBookId, int sectionIndex, int page, float positionOffset, long trackDate) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookDbWriter.getInstance().deletePosition(db2, mBookId, sectionIndex);
            BookDbWriter.getInstance().insertPosition(db2, mBookId, sectionIndex, page, positionOffset, trackDate);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    public void saveBookStatus(final int mBookId, final int sectionIndex, final int position, final int readStatus) {
        // Runs on the caller's thread, not the executor; the timestamp is whole epoch seconds cast
        // to int, which openLastBook later compares against one day.
        AppPrefs.saveBookBackground(mBookId, sectionIndex, (int) (System.currentTimeMillis() / 1000L), position, readStatus);
    }

    void recordBookOpenAsync(final int mBookId, final int sectionIndex, final int position, final int readStatus, final long tracks, final int openStatus) {
        VVPApplication.instance.executor.execute(() -> recordBookOpen(mBookId, sectionIndex, position, readStatus, tracks, openStatus));
    }

    /**
     * Uses both pools, the content pool for the open record and the manager pool for the status
     * update; both are closed in finally even if the first write throws.
     */
    private static void recordBookOpen(final int mBookId, final int sectionIndex, final int position, final int readStatus, final long tracks, final int openStatus) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        DbConnection  db  = DbConnectionManager.getInstance().openDatabase();
        try {
            BookDbWriter.getInstance().deleteOpenRecord(db2, mBookId, sectionIndex, position);
            BookDbWriter.getInstance().insertOpenRecord(db2, mBookId, sectionIndex, position, readStatus, tracks);
            DbTaskRunner.updateStatus(db, openStatus, mBookId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public void refreshLessonListsAsync(final int mBookId, final int currentChapterIndex, final boolean isPart, final int startMediaIndex, final int bookType, final boolean isAutoOpen) {
        VVPApplication.instance.executor.execute(() -> refreshLessonLists(mBookId, currentChapterIndex, isPart, startMediaIndex, bookType, isAutoOpen));
    }

    /**
     * LessonUtil returns four lists read by position: index 0 top, 1 bottom, 2 new top, 3 media
     * ids used for the PDF media query.
     */
    private static void refreshLessonLists(final int mBookId, final int currentChapterIndex, final boolean isPart, final int startMediaIndex, final int bookType, final boolean isAutoOpen) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            ArrayList<ArrayList<Integer>> listList = LessonUtil.getLessonLists(mBookId, currentChapterIndex, isPart, startMediaIndex);
            ArrayList<Integer> top      = listList.get(0);
            ArrayList<Integer> bottom   = listList.get(1);
            ArrayList<Integer> newTop   = listList.get(2);
            ArrayList<Integer> pdfMedia = listList.get(3);

            // 检索pdf的媒体
            ArrayList<DownloadParam> mediaList = BookDbWriter.getInstance().getPdfMedia(db2, mBookId, pdfMedia);

            // A download starts only when at least one of the four lists has an entry; for
            // example, sizes 0, 0, 0 and 2 start one, while all zeros do nothing.
            if (top.size() + bottom.size() + newTop.size() + mediaList.size() > 0) {
                DownloadLock.getInstance().startDownload(mBookId, bookType, isAutoOpen, top, bottom, newTop, mediaList);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    public void saveBookNoteAsync(final int mBookId, final String text) {
        VVPApplication.instance.executor.execute(() -> resetBookNoteText(mBookId, text));
    }

    /**
     * Deletes any note for the book before inserting the new text, so the book keeps a single
     * current note.
     */
    private static void resetBookNoteText(int mBookId, String text) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookDbWriter.getInstance().deleteNote(db2, mBookId);
            BookDbWriter.getInstance().insertNote(db2, mBookId, text);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    public void openLastBookAsync(Activity activity) {
        VVPApplication.instance.executor.execute(() -> openLastBook(activity));
    }

    /**
     * Runs on an executor thread. The five stored ints are read by position, and the first two are
     * passed to openBookWithPlayback as book id and book type.
     */
    private void openLastBook(final Activity activity) {
        List<Integer> bookRecord = AppPrefs.getBookBackgroundList();
        // 记录包含5项
        if (bookRecord != null && (bookRecord.size() == 5)) {
            int chapterId     = bookRecord.get(0);
            int position      = bookRecord.get(1);
            int timeStamp     = bookRecord.get(2);
            if (chapterId != -1 && position != -1) {
                // 系统时间超出1天则不打开
                if ((int) (System.currentTimeMillis() / 1000L) - timeStamp < 60 * 60 * 24) {
                    int mediaId       = bookRecord.get(3);
                    int callChapterId = bookRecord.get(4);
                    BookInfo bookInfo          = null;
                    MediaItem fixedMultiMedia = null;
                    // Book details and a fixed media item are loaded only when both later values
                    // are set. Otherwise, or if loading throws, the book still opens with null
                    // bookInfo and media.
                    if (mediaId != -1 && callChapterId != -1) {
                        DbConnection db  = DbConnectionManager.getInstance().openDatabase();
                        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
                        try {
                            bookInfo = BookDataRepository.getInstance().getBook(db, db2, chapterId);
                            // Keeps the first media item whose id matches the stored value; if
                            // none matches, fixedMultiMedia stays null.
                            for (MediaItem multiMedia : BookDbWriter.getInstance().loadBookMultimedia(db2, chapterId, 10, false, false).mediaList) {
                                if (multiMedia.id == callChapterId) {
                                    fixedMultiMedia = multiMedia;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            DbConnectionManager.getInstance().closeDatabase();
                            ContentDbPool.getInstance().closeDatabase();
                        }
                    }
                    openBookWithPlayback(activity, chapterId, position, bookInfo, fixedMultiMedia);
                }
            }
        }
    }

    public void saveEpubItemAsync(final EpubMarkItem epubMarkItem, final int mBookId, final int currentPosition) {
        VVPApplication.instance.executor.execute(() -> saveEpubChapter(mBookId, epubMarkItem, currentPosition));
    }

    /**
     * The mark is written with the caller's position; a failure is logged and nothing is retried.
     */
    private static void saveEpubChapter(final int mBookId, final EpubMarkItem epubMarkItem, final int currentPosition) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookDbWriter.getInstance().saveMark(db2, mBookId, epubMarkItem, currentPosition);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    public void updateLessonStateAsync(final int mediaId, final int lastBookId, final int lastChapterIndex) {
        // The public order is media id, book id, chapter index; it is reordered here to match the
        // worker's book id, media id, index order.
        VVPApplication.instance.executor.execute(() -> updateReadingState(lastBookId, mediaId, lastChapterIndex));
    }

    private static void updateReadingState(int mBookId, int mediaId, int chapterIndex) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookDbWriter.getInstance().updateLessonState(db2, mBookId, mediaId, chapterIndex);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * Passes null for both book and media, so any book stored earlier by setCurrentBook is
     * cleared.
     */
    public void openBook(final Activity activity, int bookId, int bookType) {
        openBookWithPlayback(activity, bookId, bookType, null, null);
    }

    /**
     * Microlibrary books are loaded from the database first, and fullscreen books open as a detail
     * fragment. All other types need a logged-in user and are launched directly with record set,
     * so an open record is synced.
     */
    public void openBookWithMedia(final Activity activity, int bookId, int bookType, int companyId, String companyIdentifier, String bookIdentifier) {
        if (BookTypeUtil.isMicroLib(bookType)) {
            openBookAsync(activity, bookId);
        } else if (BookTypeUtil.isFullscreen(bookType)) {
            openFullscreenBook(activity, bookId);
        } else {
            if (VVPApplication.instance.user == null) {
                return;
            }
            postMediaEvent(bookId, bookType);

            Intent intent = createOpenIntent(activity, bookType);

            setCurrentBook(null, null);

            launchBookIntent(activity, intent, bookId, bookType, true, companyId, companyIdentifier, bookIdentifier);
        }
    }

    /**
     * Sets the current book before any check, so the static fields change even when there is no
     * user and nothing opens. Unlike openBookWithMedia it has no fullscreen branch and launches
     * with record false, so no open record is synced.
     */
    public void openBookWithPlayback(final Activity activity, int bookId, int bookType, BookInfo bookInfo, MediaItem fixedMediaItem) {
        setCurrentBook(bookInfo, fixedMediaItem);
        if (BookTypeUtil.isMicroLib(bookType)) {
            openBookAsync(activity, bookId);
        } else {
            if (VVPApplication.instance.user == null) {
                return;
            }
            postMediaEvent(bookId, bookType);

            Intent intent = createOpenIntent(activity, bookType);

            launchBookIntent(activity, intent, bookId, bookType, false, 0, "", "");
        }
    }

    /**
     * Uses the same type dispatch as openBookWithMedia, but other types go through
     * openBookLessonWithPlaylist so the lesson id and playlist flag reach the viewer.
     */
    public void openBookLesson(final Activity activity, int bookId, int companyId, String companyIdentifier, String bookIdentifier, int bookType, int lessonId, boolean isOpenPlaylist) {
        if (BookTypeUtil.isMicroLib(bookType)) {
            openBookAsync(activity, bookId);
        } else if (BookTypeUtil.isFullscreen(bookType)){
            openFullscreenBook(activity, bookId);
        } else {
            openBookLessonWithPlaylist(activity, bookId, companyId, companyIdentifier, bookIdentifier, bookType, lessonId, isOpenPlaylist);
        }
    }

    @SuppressLint("CheckResult")
    private void openBookAsync(final Activity activity, final int bookId) {
        if (VVPApplication.instance.user == null) {
            return;
        }

        Completable.create(emitter -> loadAndOpen(bookId, activity, emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> doNothing(), ErrorLogger::log);
    }

    private static void doNothing() {}

    /**
     * Looks up the book and starts the viewer only if a record is found; a missing book opens
     * nothing. Both pools are closed in finally.
     */
    private void loadAndOpen(final int bookId, final Activity activity, CompletableEmitter e) {
        DbConnection  db  = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookInfo bookInfo = BookDataRepository.getInstance().getBook(db, db2, bookId);
            if (bookInfo != null) {
                startBookViewer(activity, bookId, bookInfo.type, bookInfo.identifier, bookInfo.companyId, bookInfo.companyIdentifier, bookInfo.name);
            }
        } catch (Exception e1) {
            ErrorLogger.log(e1);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    private void startBookViewer(
            final Activity activity,
            final int bookId,
            final int bookType,
            final String bookIdentifier,
            final int companyId,
            final String companyIdentifier,
            final String bookName) {
        // Marks the book opened and stores it as current with no media id (-1) before launching,
        // so clearOpenedBook can act on it later.
        VVPApplication.markBookOpened(bookId, true);
        this.setBookState(bookId, -1, bookType);
        postMediaEvent(bookId, bookType);

        Intent intent = createOpenIntent(activity, bookType);

        intent.putExtra("KEY_MICRO_LIB_BOOK_ID", bookId);
        // The timestamp extra is whole epoch seconds taken at launch time.
        intent.putExtra("KEY_MICRO_LIB_BV", System.currentTimeMillis() / 1000L);
        intent.putExtra("KEY_MICRO_LIB_BOOK_IDF", bookIdentifier);
        intent.putExtra("KEY_MICRO_LIB_BOOK_CID", companyId);
        intent.putExtra("KEY_MICRO_LIB_BOOK_CIDF", companyIdentifier);
        intent.putExtra("KEY_MICRO_LIB_BOOK_NAME", bookName);

        setCurrentBook(null, null);

        launchBookIntent(activity, intent, bookId, bookType, true, companyId, companyIdentifier, bookIdentifier);
    }

    /**
     * Clears the application's pending book fields before posting, then starts the activity on the
     * UI thread, since this may be called from a background thread.
     */
    public void startIntentOnUi(final Activity activity, final Intent intent, int bookId) {
        VVPApplication.markBookOpened(bookId, true);
        VVPApplication.instance.pendingBookId = -1;
        VVPApplication.instance.pendingOpen = false;

        activity.runOnUiThread(() -> startActivityAnimated(intent, activity));
    }

    /**
     * Only the type decides the target: microlibrary books go straight to MicroLibActivity with
     * IS_PURE false, and every other type goes to ViewerLoadingActivity.
     */
    private Intent createOpenIntent(final Activity activity, int bookType) {
        Intent intent;

        // 判断微图书
        if (BookTypeUtil.isMicroLib(bookType)) {
            intent = new Intent(activity, MicroLibActivity.class);
            intent.putExtra("IS_PURE", false);
        } else {
            intent = new Intent(activity, ViewerLoadingActivity.class);
        }
        return intent;
    }

    /**
     * Every launch carries KEY_BOOK_ID and KEY_BOOK_TYPE. The sync reads
     * VVPApplication.instance.user.id, so callers passing record true check that a user is set
     * first.
     */
    private void launchBookIntent(final Activity activity, final Intent intent, int bookId, int bookType, boolean record, int companyId, String companyIdentifier, String bookIdentifier) {
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_TYPE", bookType);

        activity.startActivity(intent);

        if (record) {
            DbTaskRunner.syncItemAsync(VVPApplication.instance.user.id, bookId, 1, companyId, companyIdentifier, bookIdentifier, null);
        }
    }

    /**
     * A null intent is ignored. API 21 and up starts with a scene transition bundle from this
     * activity, and older versions start plainly.
     */
    private static void startActivityAnimated(Intent intent, final Activity activity) {
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                activity.startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
            } else {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Static hand-off: the viewer reads these BookActivity fields, so they are shared by all
     * callers and overwritten by each open.
     */
    public static void setCurrentBook(BookInfo bookInfo, MediaItem multiMedia) {
        BookActivity.currentBook = bookInfo;
        BookActivity.currentMedia = multiMedia;
    }

    public void openBookInfo(Activity activity, BookInfo bookInfo) {
        openBookWithMedia(activity, bookInfo.id, bookInfo.type, bookInfo.companyId, bookInfo.companyIdentifier, bookInfo.identifier);
    }

    public void openBookInfoAt(Activity activity, BookInfo bookInfo, int lessonId, boolean isOpenPlaylist) {
        openBookLesson(activity, bookInfo.id, bookInfo.companyId, bookInfo.companyIdentifier, bookInfo.identifier, bookInfo.type, lessonId, isOpenPlaylist);
    }

    /**
     * The cache directory is resolved now and deleted recursively on the executor; failures are
     * only printed.
     */
    public void clearCacheAsync() {
        final File diskCacheDir = BookFileUtil.getDiskCacheDir();
        VVPApplication.instance.executor.execute(() -> deleteFileQuietly(diskCacheDir));
    }

    private static void deleteFileQuietly(File f) {
        try {
            BookFileUtil.deleteRecursively(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateReadingStateAsync(final int mediaId, final int lastBookId, final int lastChapterIndex) {
        VVPApplication.instance.executor.execute(() -> saveMediaState(lastBookId, mediaId, lastChapterIndex));
    }

    /**
     * readState gets whatever third value the caller passes; updateReadingStateAsync passes
     * lastChapterIndex here.
     */
    private static void saveMediaState(int mBookId, int mediaId, int readState) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookDbWriter.getInstance().updateMediaState(db2, mBookId, mediaId, readState);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    public void resetLastOpenState() {
        // Writes -1 for every id field with the current time, replacing whatever saveBookStatus
        // stored.
        AppPrefs.saveBookBackground(-1, -1, (int) (System.currentTimeMillis() / 1000L), -1, -1);
    }

    /**
     * Files are deleted either way. The flag only decides whether deletion holds the DownloadLock
     * monitor, which blocks other code synchronized on that lock while it runs.
     */
    public void clearData(BookEntry item, boolean clearFiles) {
        if (clearFiles) {
            synchronized (DownloadLock.getInstance()) {
                deleteBookFiles(item);
            }
        } else {
            deleteBookFiles(item);
        }
    }

    /**
     * The caller owns db2: this method neither opens nor closes it.
     */
    public void clearBookData(DbConnection2 db2, BookEntry entry) {
        // A single book deletes by item id. Any other type treats item as SeriesInfo and
        // deletes each of its books. Exceptions are logged, and books already deleted stay
        // deleted.
        boolean isSingle = BookTypeUtil.isBook(entry.itemType);

        try {
            if (isSingle) {
                MediaDbWriter.deleteBook(db2, entry.item.id);
            } else {
                ArrayList<BookInfo> bookList = ((SeriesInfo) entry.item).books;
                for (BookInfo book : bookList) {
                    MediaDbWriter.deleteBook(db2, book.id);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A throw part way through a series stops the loop and is logged; caches already deleted for
     * earlier books stay deleted.
     */
    private void deleteBookFiles(BookEntry entry) {
        try {
            if (BookTypeUtil.isBook(entry.itemType)) {
                StatsFileManager.deleteBookCache(entry.item.id);
            } else {
                ArrayList<BookInfo> bookList = ((SeriesInfo) entry.item).books;
                for (int i = 0; i < bookList.size(); i++) {
                    StatsFileManager.deleteBookCache(bookList.get(i).id);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void deleteFileByPathAsync(final String path) {
        VVPApplication.instance.executor.execute(() -> deleteFileByPath(path));
    }

    /**
     * Any path is accepted and deleted recursively; failures go to ErrorLogger rather than the
     * caller.
     */
    private static void deleteFileByPath(String path) {
        try {
            BookFileUtil.deleteRecursively(new File(path));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void stopMediaForBooks(BookEntry entry) {
        // No catch here. If a non-single type's item is not a SeriesInfo, the
        // ClassCastException reaches the caller.
        boolean isSingle = BookTypeUtil.isBook(entry.itemType);

        if (isSingle) {
            MultimediaService.stopBook(entry.item.id);
        } else {
            ArrayList<BookInfo> bookList = ((SeriesInfo) entry.item).books;
            for (BookInfo book : bookList) {
                MultimediaService.stopBook(book.id);
            }
        }
    }

    /**
     * Does nothing when both ids are -1. Media, course and fullscreen types stop the media
     * download and remove the book cache. Epub books skip both branches. Any other type stops
     * PDFMediaService and the download keyed by book id.
     */
    public void clearOpenedBook() {
        if (mediaId != -1 || bookId != -1) {
            if (BookTypeUtil.isMediaBook(bookType) ||
                    BookTypeUtil.isMediaCourse(bookType) ||
                    BookTypeUtil.isFullscreen(bookType)
                    ) {
                if (mediaId != -1) {
                    DownloadManager.stopDownload(mediaId);
                }
                if (bookId != -1) {
                    removeBookCache(bookId);
                }
            } else if (!BookTypeUtil.isEpub(bookType)) {
                VVPApplication.instance.stopService(new Intent(VVPApplication.instance, PDFMediaService.class));

                DownloadManager.stopDownload((bookId));
            }

            // Runs for every type: the whole app cache directory is cleared asynchronously, then
            // the app is told the book closed and a viewer quit is scheduled.
            deleteFileByPathAsync(VVPApplication.instance.getCacheDir().getAbsolutePath());

            VVPApplication.instance.onBookClosed();

            BroadcastHelper.scheduleQuitViewer();

            resetLastOpenState();

            // Resetting to -1 makes a second call a no-op until setBookState runs again.
            setBookState(-1, -1, -1);
        }
    }

    /**
     * For media, course and fullscreen types no event is posted when nothing is playing. It posts
     * play if the playing book is this one, and stop if it is another. Every other type always
     * posts stop.
     */
    public void postMediaEvent(int bookId, final int bookType) {
        if (BookTypeUtil.isMediaBook(bookType) ||
                BookTypeUtil.isMediaCourse(bookType) ||
                BookTypeUtil.isFullscreen(bookType)) {
            BookInfo bookInfo = MultimediaService.getPlayingBook();
            if (bookInfo == null) return;
            if (bookInfo.id == bookId) {
                EventBus.getDefault().post(new MediaPlayEvent());
            } else {
                EventBus.getDefault().post(new MediaStopEvent());
            }
        } else {
            EventBus.getDefault().post(new MediaStopEvent());
        }
    }

    /**
     * The pending id is cleared before the check, so it is used at most once; only a positive id
     * opens, with type 1.
     */
    public void openPendingBook(final Activity activity) {
        final int bookId = VVPApplication.instance.pendingBookId;
        VVPApplication.instance.pendingBookId = -1;
        if (bookId > 0) {
            openBook(activity, bookId, 1);
        }
    }

    public void updateEpubItemTitleAsync(final ArrayList<EpubCatalogItem> epubItemList, final int currentPosition, final String newName, final int mBookId, final int chapterIndex) {
        VVPApplication.instance.executor.execute(() -> updateEpubItemTitle(epubItemList, currentPosition, newName, mBookId, chapterIndex));
    }

    /**
     * The raw list is cast per item; a bad index throws, which is logged. The title is set on the
     * caller's item in place, on the executor thread, before the database update.
     */
    private static void updateEpubItemTitle(ArrayList epubItemList, int currentPosition, String newName, final int mBookId, final int chapterIndex) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            EpubCatalogItem catalogItem = (EpubCatalogItem) epubItemList.get(currentPosition);
            if (catalogItem != null) {
                catalogItem.title = newName;
                BookDbWriter.getInstance().updateCatalogItem(db2, mBookId, catalogItem, chapterIndex);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * A null user stops the open before any event is posted. The lesson id and playlist flag go in
     * as extras, and the current book is cleared before launching with record true.
     */
    public void openBookLessonWithPlaylist(final Activity activity, int bookId, int companyId, String companyIdentifier, String bookIdentifier, int bookType, int lessonId, boolean isOpenPlaylist) {
        if (VVPApplication.instance.user == null) {
            return;
        }

        postMediaEvent(bookId, bookType);

        Intent intent = createOpenIntent(activity, bookType);

        intent.putExtra("KEY_BOOK_LESSON_ID", lessonId);
        intent.putExtra("KEY_OPEN_MEDIA_PLAYLIST", isOpenPlaylist);

        setCurrentBook(null, null);

        launchBookIntent(activity, intent, bookId, bookType, true, companyId, companyIdentifier, bookIdentifier);
    }

    private void openFullscreenBook(final Activity activity, final int bookId) {
        // The container comes from the activity class and stays -1 for any other activity.
        int containerId = -1;
        if (activity instanceof BookStoreActivity) {
            containerId = R.id.container_fullscreen_book_store;
        } else if (activity instanceof BookSetActivity) {
            containerId = R.id.container_fullscreen_book_set;
        }

        final int finalContainerId = containerId;
        // The lookup runs on an io thread and the result is handled on the main thread, where
        // fragment transactions must be committed.
        Single.create((SingleOnSubscribe<BookInfo>) emitter -> pushBookInfo(bookId, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(book -> openBookStoreItem(activity, finalContainerId, book), ErrorLogger::log);
    }

    /**
     * Only a BookStoreActivity gets the detail fragment; any other activity, or a null book,
     * leaves the screen unchanged.
     */
    private static void openBookStoreItem(Activity activity, int containerId, BookInfo book) {
        if (book == null) return;

        if (activity instanceof BookStoreActivity) {
            BookStoreActivity bStoreActivity = (BookStoreActivity) activity;
            FragmentUtils.buildDetailTransaction(bStoreActivity.getSupportFragmentManager(), book, containerId).commit();
        }
    }

    /**
     * Success or error goes to the emitter, and both pools are closed in finally whichever path
     * runs.
     */
    private static void pushBookInfo(final int bookId, SingleEmitter<BookInfo> emitter) {
        DbConnection  db  = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookInfo book = BookDataRepository.getInstance().getBook(db, db2, bookId);
            emitter.onSuccess(book);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    // 画印记框
    public Bitmap drawHighlightRects(Bitmap origBitmap, RectF bounds, HashMap<Integer, RectF> map, ArrayList<Integer> ids) {
        float boundsWidth = bounds.width();
        Canvas bitmapCanvas = new Canvas(origBitmap);
        // Scales rectangles from bounds units to bitmap pixels: a 1200 pixel wide bitmap over
        // bounds 400 wide gives 3, so a left edge of 10 draws at 30.
        double bmpScale = origBitmap.getWidth() / boundsWidth;
        Paint paint = new Paint();
        // Draws straight onto origBitmap and returns that same object, so the bitmap must be
        // mutable for the Canvas constructor.
        for (Map.Entry<Integer, RectF> itemEntry : map.entrySet()) {
            RectF rect = itemEntry.getValue();

            int colorBackground;
            // A null id list marks every rectangle yellow; only keys listed in ids are drawn red.
            if (ids == null || !ids.contains(itemEntry.getKey())) {
                colorBackground = Color.YELLOW;
            } else {
                colorBackground = Color.RED;
            }

            paint.setColor(colorBackground);
            // Set after setColor so it overrides the color's alpha: 138 of 255 is about 54 percent
            // opacity, so page text stays visible.
            paint.setAlpha(138);

            // Each scaled edge is cut to an int before drawing, so fractional pixels are dropped.
            bitmapCanvas.drawRect((int) (bmpScale * rect.left)
                            , (int) (bmpScale * rect.top)
                            , (int) (bmpScale * rect.right)
                            , (int) (bmpScale * rect.bottom)
                    , paint);
        }

        return origBitmap;
    }

    /**
     * Returns null when no user is logged in, and a 0 by 0 size when no download record exists for
     * this book and user.
     */
    public PageSize getPageSize(DbConnection2 db2, int bId){
        PageSize pageSize = null;
        if (VVPApplication.instance.user != null) {
            Book book = DownloadInfoDao.getInstance().queryInfo(db2, bId, VVPApplication.instance.user.id);
            if (book != null) {
                pageSize = new PageSize(book.pageWidth, book.pageHeight);
            } else {
                pageSize = new PageSize(0, 0);
            }
        }
        return pageSize;
    }
}
