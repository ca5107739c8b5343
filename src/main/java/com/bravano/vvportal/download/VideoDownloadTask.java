/*
 * Downloads one video for a DownloadParam through the shared Aliyun download manager and reports
 * progress, success and failure to the owning PdfDownloadThread. prepareDownload resolves the
 * video item and any cached copy, makes sure the safe file exists (fetching it from the server if
 * needed), then startDownload either completes at once from the cache or prepares the media with
 * loaded credentials. The manager answers through onPrepared, where startMatchingDownload starts
 * the entry matching the wanted vid and quality, and through listener callbacks that are filtered
 * by vid and posted as Runnables to the DownloadHandler. Most steps hold the DownloadLock
 * singleton, and each step that touches the database opens both pools and closes them in finally.
 */
package com.bravano.vvportal.download;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Base64;
import android.util.Pair;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.video.VideoCacheManager;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.download.task.PdfDownloadThread;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.playback.model.PlaybackCredentials;
import com.bravano.vvportal.multimedia.video.model.CachedVideo;
import com.bravano.vvportal.multimedia.video.model.VideoItem;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.statistic.ReadStatistic;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

/**
 * Acts both as the manager's info listener and as its STS credential source; the constructor
 * registers this instance for both on the shared singleton.
 */
public class VideoDownloadTask implements AliyunDownloadInfoListener, AliyunRefreshStsCallback {
    private final AliyunDownloadManager downloadManager;
    private final DownloadHandler messageHandler;
    /**
     * Owning thread whose book, bookInfo and downloadState this task updates, and which receives
     * the final onTaskSuccess or onTaskError.
     */
    private final PdfDownloadThread downloadCallback;

    private DownloadParam downloadParam;
    private VideoItem videoInfo;
    private CachedVideo cachedVideo;
    /**
     * Set to each candidate passed to addDownloadMedia in startMatchingDownload, so it holds the
     * last one tried; release removes it from the manager, and it stays null if nothing matched.
     */
    private AliyunDownloadMediaInfo currentMediaInfo;

    // set once the media is complete; later progress/completion callbacks are ignored
    private boolean finished;

    public VideoDownloadTask(PdfDownloadThread callback) {
        downloadCallback = callback;
        downloadManager = AliyunDownloadManager.getInstance(VVPApplication.instance);
        downloadManager.setRefreshStsCallback(this);
        downloadManager.addDownloadInfoListener(this);
        finished = false;
        messageHandler = new DownloadHandler();
    }

    /**
     * Progress is a percentage from the manager, turned into estimated bytes of this video:
     * totalBytes 2,000,000 at progress 25 gives 2,000,000 * 25 / 100.0 = 500,000 bytes.
     */
    private void updateProgress(int progress) {
        synchronized (DownloadLock.getInstance()) {
            DbConnection2 db = ContentDbPool.getInstance().openDatabase();
            DbConnection dbConn = DbConnectionManager.getInstance().openDatabase();

            try {
                downloadCallback.downloadState.downloadedBytes = (long) (videoInfo.totalBytes * progress / 100.0F);

                ProgressReporter.report(downloadCallback.book, downloadCallback.bookInfo, downloadCallback.downloadState, db, downloadParam.type);

                DownloadManager.updateProgress(db, downloadParam.bookId, downloadParam.bookType, progress);
            } catch (Exception e) {
                // A failure is reported to the thread with a generic exception, and the real one
                // is logged separately.
                reportException(dbConn, db);
                ErrorLogger.log(e);
            } finally {
                // Both pools are closed in finally, so every open above is matched even when a
                // step throws.
                ContentDbPool.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Continues straight to startDownload when the safe file is already on disk; otherwise the
     * server request finishes later through saveSafeFile or reportSafeFileError.
     */
    @SuppressLint("CheckResult")
    private void fetchSafeFile(DbConnection dbConn, DbConnection2 db) throws UnsupportedEncodingException, JSONException {
        synchronized (DownloadLock.getInstance()) {
            File safeFile = BookFileUtil.getSafeFile();
            if (safeFile.exists()) {
                startDownload();
            } else {
                final VideoDownloadTask self = this;

                // These lambdas run after this method returns, and they use the dbConn and db
                // captured here.
                ServerApi.getInstance().requestSafeFile(pair -> self.saveSafeFile(dbConn, safeFile, db, pair), e -> self.reportSafeFileError(dbConn, db, (Throwable) e));
            }
        }
    }

    private void reportError(DbConnection dbConn, DbConnection2 db, Exception e) {
        synchronized (DownloadLock.getInstance()) {
            downloadCallback.onTaskError(db, dbConn, e);
        }
    }

    /**
     * The Throwable is dropped; the thread always gets the same fixed IllegalArgumentException.
     */
    private void reportSafeFileError(DbConnection dbConn, DbConnection2 db, Throwable e) {
        reportError(dbConn, db, new IllegalArgumentException("save safe file exception"));
    }

    /**
     * pair.first goes through ResponseParser.getPrivateFolderUrl, and the result is Base64-decoded
     * and written to safeFile; the write is judged only by whether the file exists afterwards.
     */
    private void saveSafeFile(DbConnection dbConn, File safeFile, DbConnection2 db, Pair pair) throws UnsupportedEncodingException, JSONException {
        byte[] bytes = Base64.decode(ResponseParser.getPrivateFolderUrl(dbConn, (String) pair.first), Base64.DEFAULT);
        ImageUtil.saveToFile(bytes, safeFile);

        if (safeFile.exists()) {
            startDownload();
        } else {
            reportError(dbConn, db, new IllegalArgumentException("save safe file exception"));
        }
    }

    /**
     * Finishes one video: moves the file into the book's media location, adds its size to the
     * running total, records 100 percent, saves a cache record, attaches it to the param, signals
     * success and records statistics.
     */
    private void onMediaDownloaded(String savePath) {
        synchronized (DownloadLock.getInstance()) {
            DbConnection dbConn = DbConnectionManager.getInstance().openDatabase();
            DbConnection2 db = ContentDbPool.getInstance().openDatabase();

            try {
                File dst = BookFileUtil.getMediaFile(downloadParam.bookId, savePath);
                // renameTo reports failure by returning false, not by throwing, so it is turned
                // into an IOException to reach the error report below.
                if (!(new File(savePath)).renameTo(dst)) {
                    throw new IOException("rename media file error");
                }

                // The in-progress bytes are folded into the total and reset, e.g. totalDownloaded
                // 3,000,000 plus totalBytes 1,000,000 gives 4,000,000 with downloadedBytes back at
                // 0.
                downloadCallback.downloadState.totalDownloaded += videoInfo.totalBytes;
                downloadCallback.downloadState.downloadedBytes = 0L;

                ProgressReporter.report(downloadCallback.book, downloadCallback.bookInfo, downloadCallback.downloadState, db, downloadParam.type);

                DownloadManager.updateProgress(db, downloadParam.bookId, downloadParam.bookType, 100);

                // Saving this record lets a later prepareDownload find the file through
                // VideoCacheManager.find and skip the network download in startDownload.
                CachedVideo cachedVideo = new CachedVideo(downloadParam.userId, downloadParam.bookId, downloadParam.vid, videoInfo.title, videoInfo.quality, dst.getAbsolutePath());
                VideoCacheManager.getInstance().save(db, cachedVideo);

                downloadParam.attachVideo(cachedVideo);

                downloadCallback.onTaskSuccess(db, dbConn, downloadParam);

                ReadStatistic.record(downloadCallback.book.bookId, downloadCallback.book.memberId, downloadParam.page, downloadParam.pageCount, videoInfo.totalBytes, downloadCallback.book.companyId);
            } catch (Exception e) {
                reportException(dbConn, db);
                ErrorLogger.log(e);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                ContentDbPool.getInstance().closeDatabase();
            }
        }
    }

    /**
     * The Throwable is ignored and reported as error code -1.
     */
    private void onDownloadFailed(Throwable e) {
        onDownloadError(-1);
    }

    /**
     * Only the first entry whose vid and quality match and whose start returns ALIVC_SUCCESS ends
     * the method. A null videoInfo, no match, or every start failing all fall through to the
     * IOException report.
     */
    private void startMatchingDownload(List<AliyunDownloadMediaInfo> list) {
        synchronized (DownloadLock.getInstance()) {
            DbConnection dbConn = DbConnectionManager.getInstance().openDatabase();
            DbConnection2 db = ContentDbPool.getInstance().openDatabase();

            try {
                if (videoInfo != null) {
                    for (AliyunDownloadMediaInfo mediaInfo : list) {
                        if (isCurrentVideo(mediaInfo) && !isCancelled() &&
                                VideoItem.qualityOf(mediaInfo.getQuality()) == videoInfo.quality) {
                            downloadManager.addDownloadMedia(mediaInfo);

                            currentMediaInfo = mediaInfo;

                            int code = downloadManager.startDownloadMedia(mediaInfo);
                            // Returning here still runs finally, so the connections are closed.
                            if (code == AliyunErrorCode.ALIVC_SUCCESS.getCode()) return;
                        }
                    }
                }
                reportError(dbConn, db, new IOException("onPreparedDownload"));

            } catch (Exception e) {
                reportException(dbConn, db);
                ErrorLogger.log(e);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                ContentDbPool.getInstance().closeDatabase();
            }
        }
    }

    /**
     * The emitter is never signalled, so onPrepared's completion handler does not run; only an
     * exception escaping startMatchingDownload reaches its error handler.
     */
    private void emitPrepared(List list, CompletableEmitter emitter) {
        startMatchingDownload(list);
    }

    /**
     * Compares the manager's vid string with String.valueOf of downloadParam.vid, so downloadParam
     * must already be set by prepareDownload before any callback arrives.
     */
    private boolean isCurrentVideo(AliyunDownloadMediaInfo info) {
        synchronized (DownloadLock.getInstance()) {
            return info.getVid().equals(String.valueOf(downloadParam.vid));
        }
    }

    /**
     * With no cache record, or a record whose file is gone, the download is prepared; otherwise
     * finished is set first so late manager callbacks are ignored, and the cached file is
     * completed directly.
     */
    private void startDownload() throws UnsupportedEncodingException, JSONException {
        synchronized (DownloadLock.getInstance()) {
            if (cachedVideo == null || !(new File(cachedVideo.path)).exists()) {
                AliyunDownloadConfig config = new AliyunDownloadConfig();
                config.setSecretImagePath(BookFileUtil.getSafeFile().getAbsolutePath());
                config.setDownloadDir(BookFileUtil.getDownloadDir().getAbsolutePath());
                config.setMaxNums(2);

                // The config goes to the shared singleton, so it applies to every user of that
                // manager, not only this task.
                downloadManager.setDownloadConfig(config);

                // Credentials are loaded synchronously; when none come back, the task fails with
                // code -1.
                PlaybackCredentials source = DownloadUtils.loadPlaybackInfo(downloadParam.bookId, downloadParam.vid);

                if (source != null) {
                    AliyunVidSts vidSts = new AliyunVidSts();
                    vidSts.setVid(source.vid);
                    vidSts.setAcId(source.acId);
                    vidSts.setAkSceret(source.akSecret);
                    vidSts.setSecurityToken(source.securityToken);

                    // The prepared media list comes back through onPrepared.
                    downloadManager.prepareDownloadMedia(vidSts);
                } else {
                    onDownloadError(-1);
                }
            } else {
                finished = true;
                onMediaDownloaded(cachedVideo.path);
            }
        }
    }

    /**
     * Wraps the code in an IOException message. The codes passed in are -1 for missing credentials
     * or a failed prepare subscription, 4503 from refreshSts, or the code the manager gives to
     * onError.
     */
    private void onDownloadError(int code) {
        synchronized (DownloadLock.getInstance()) {
            DbConnection dbConn = DbConnectionManager.getInstance().openDatabase();
            DbConnection2 db = ContentDbPool.getInstance().openDatabase();

            try {
                AliyunErrorCode.ALIVC_ERR_QEQUEST_MTS_SERVER_ERROR.getCode();
                reportError(dbConn, db, new IOException("download err: " + code));
            } catch (Exception e) {
                // Unlike the other handlers, a failure here is only printed, not passed to
                // reportException.
                e.printStackTrace();
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                ContentDbPool.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Reports a fixed generic exception whatever the cause; callers log the real exception
     * themselves.
     */
    private void reportException(DbConnection dbConn, DbConnection2 db) {
        synchronized (DownloadLock.getInstance()) {
            reportError(dbConn, db, new Exception("123"));
        }
    }

    private boolean isCancelled() {
        synchronized (DownloadLock.getInstance()) {
            return false;
        }
    }

    private void removeCurrentMedia() {
        synchronized (DownloadLock.getInstance()) {
            // Does nothing when no media was matched.
            if (null != currentMediaInfo) {
                downloadManager.removeDownloadMedia(currentMediaInfo);
            }
        }
    }

    private void onStarted() {
        synchronized (DownloadLock.getInstance()) {
            DbConnection2 db = ContentDbPool.getInstance().openDatabase();
            DbConnection dbConn = DbConnectionManager.getInstance().openDatabase();

            try {
                DownloadManager.markStarted(db, downloadParam.bookId, downloadParam.bookType);
            } catch (Exception e) {
                reportException(dbConn, db);
                ErrorLogger.log(e);
            } finally {
                ContentDbPool.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * A stop from the manager is treated as a failure of the task.
     */
    private void onStopped() {
        synchronized (DownloadLock.getInstance()) {
            DbConnection dbConn = DbConnectionManager.getInstance().openDatabase();
            DbConnection2 db = ContentDbPool.getInstance().openDatabase();

            try {
                reportError(dbConn, db, new IOException("download stop"));
            } catch (Exception e) {
                reportException(dbConn, db);
                ErrorLogger.log(e);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                ContentDbPool.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Used as the completion handler of the Completable in onPrepared.
     */
    private static void doNothing() {
        // do nothing
    }

    /**
     * Detaches this task from the shared manager: it drops the current item, stops the handler and
     * removes this task's listener.
     */
    public void release() {
        synchronized (DownloadLock.getInstance()) {
            removeCurrentMedia();
            messageHandler.quit();
            downloadManager.removeDownloadInfoListener(this);
        }
    }

    /**
     * Steps run in order under the lock: store the param, decode the video item from transcodeKey
     * (null fails the task), look up a cached copy, sync the user state, check the network, then
     * fetch the safe file and start.
     */
    public void prepareDownload(DbConnection dbConn, DbConnection2 db, DownloadParam param) throws UnsupportedEncodingException, JSONException {
        synchronized (DownloadLock.getInstance()) {
            downloadParam = param;

            videoInfo = VideoItem.fromKey(param.transcodeKey);

            if (videoInfo == null) {
                reportError(dbConn, db, new IllegalArgumentException("transcode info is null"));
                return;
            }

            cachedVideo = VideoCacheManager.getInstance().find(db, param.bookId, param.vid, videoInfo.title, videoInfo.quality);

            // When the sync returns true, the download is only marked pending and the method
            // returns without reporting success or error.
            if (ServerApi.syncUserState(true)) {
                DownloadManager.markPending(db, true);
                return;
            }

            downloadCallback.checkNetwork();

            if (isCancelled()) {
                reportException(dbConn, db);
                return;
            }

            fetchSafeFile(dbConn, db);
        }
    }

    /**
     * The finished flag keeps completion from running twice. It is set after posting, so later
     * progress and completion callbacks for this video are skipped.
     */
    @Override
    public void onCompletion(AliyunDownloadMediaInfo info) {
        if (!finished && isCurrentVideo(info) && !isCancelled()) {
            // The heavy work runs on the handler's thread, so the manager's callback returns at
            // once.
            Message.obtain(messageHandler.getHandler(), new Runnable() {
                @Override
                public void run() {
                    onMediaDownloaded(info.getSavePath());
                }
            }).sendToTarget();

            finished = true;
        }
    }

    /**
     * Unlike progress and completion, errors are not filtered by finished.
     */
    @Override
    public void onError(AliyunDownloadMediaInfo info, int code, String msg, String requestId) {
        if (isCurrentVideo(info) && !isCancelled()) {
            Message.obtain(messageHandler.getHandler(), new Runnable() {
                @Override
                public void run() {
                    onDownloadError(code);
                }
            }).sendToTarget();
        }
    }

    @Override
    public void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index) {

    }

    @SuppressLint("CheckResult")
    @Override
    public void onPrepared(List<AliyunDownloadMediaInfo> list) {
        final VideoDownloadTask self = this;

        // Matching runs on the RxJava io scheduler rather than on the manager's callback thread.
        Completable.create(emitter -> self.emitPrepared(list, emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(VideoDownloadTask::doNothing, throwable -> self.onDownloadFailed(throwable));
    }

    @Override
    public void onProgress(AliyunDownloadMediaInfo info, int progress) {
        if (!finished && isCurrentVideo(info) && !isCancelled()) {
            // Each update is posted as its own message and handled in posting order on the handler
            // thread.
            Message.obtain(messageHandler.getHandler(), new Runnable() {
                @Override
                public void run() {
                    updateProgress(progress);
                }
            }).sendToTarget();
        }
    }

    @Override
    public void onStart(AliyunDownloadMediaInfo info) {
        if (isCurrentVideo(info) && !isCancelled()) {
            Message.obtain(messageHandler.getHandler(), new Runnable() {
                @Override
                public void run() {
                    onStarted();
                }
            }).sendToTarget();
        }
    }

    @Override
    public void onStop(AliyunDownloadMediaInfo info) {
        if (isCurrentVideo(info) && !isCancelled()) {
            Message.obtain(messageHandler.getHandler(), new Runnable() {
                @Override
                public void run() {
                    onStopped();
                }
            }).sendToTarget();
        }
    }

    @Override
    public void onWait(AliyunDownloadMediaInfo info) {

    }

    /**
     * Called by the manager when it needs fresh credentials. They are reloaded for downloadParam's
     * book and vid; a load exception is only printed and leads to the null path, which reports
     * code 4503 and returns null.
     */
    @Override
    public AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encrypt) {
        PlaybackCredentials source = null;

        try {
            source = DownloadUtils.loadPlaybackInfo(downloadParam.bookId, downloadParam.vid);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (source != null) {
            AliyunVidSts vidSts = new AliyunVidSts();
            vidSts.setVid(source.vid);
            vidSts.setAcId(source.acId);
            vidSts.setAkSceret(source.akSecret);
            vidSts.setSecurityToken(source.securityToken);
            // This second setVid replaces source.vid with the vid the manager asked for, and the
            // quality and title are taken from the request as well.
            vidSts.setVid(vid);
            vidSts.setQuality(quality);
            vidSts.setTitle(title);
            return vidSts;
        } else {
            onDownloadError(4503);
            return null;
        }
    }
}
