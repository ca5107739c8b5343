package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.Surface;

import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.callback.MediaCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.player.PlaybackController;

/**
 * Plays the lessons of a media book in the background with a PlaybackController: a cloud video by
 * its keys (PlaybackController.loadMedia), offline from its downloaded copy, another lesson from
 * its file's address; a video draws on the surface the screen gives (setSurface). It knows which
 * book and lesson are playing, and tells the player's events to the screen that shows them
 * (setCallback).
 */
public class MultimediaService extends Service implements PlaybackController.PlayerCallback {

    private static BookInfo playingBook;
    private static MediaItem playingItem;
    /** The lesson to play when the service starts, and whether from its downloaded copy. */
    private static MediaItem pendingItem;
    private static boolean pendingOffline;
    private static MultimediaService running;
    private static MediaCallback callback;
    private static Surface surface;

    private PlaybackController controller;
    private int duration;

    public static BookInfo getPlayingBook() {
        return playingBook;
    }

    /** The lesson playing (or paused); null when none. */
    public static MediaItem getPlayingItem() {
        return playingBook == null || running == null ? null : playingItem;
    }

    /** The player of the lesson; null while the service does not run. */
    public static PlaybackController getController() {
        return running == null ? null : running.controller;
    }

    /** The length of the lesson playing, in milliseconds; 0 until it is ready. */
    public static int getDuration() {
        return running == null ? 0 : running.duration;
    }

    /** The screen told of the player's events; null for none. */
    public static void setCallback(MediaCallback mediaCallback) {
        callback = mediaCallback;
    }

    /** Where a video draws, now and for the lessons after; null when the screen lets it go. */
    public static void setSurface(Surface videoSurface) {
        surface = videoSurface;
        if (running != null) {
            running.controller.setSurface(videoSurface);
        }
    }

    /** Plays the book's lesson; offline plays its downloaded copy (MediaItem.offlineInfo). */
    public static void play(Context context, BookInfo book, MediaItem item, boolean offline) {
        playingBook = book;
        pendingItem = item;
        pendingOffline = offline;
        context.startService(new Intent(context, MultimediaService.class));
    }

    /** Stops the playback when it is of the given book. */
    public static void stopBook(int bookId) {
        if (playingBook != null && playingBook.id == bookId) {
            playingBook = null;
            if (running != null) {
                running.controller.stop();
                running.stopSelf();
                if (callback != null) {
                    callback.onMediaStop();
                }
            }
        }
    }

    /**
     * A purchase of the playing book (a book's, type 1, with its id) unlocks the rest of its
     * lessons: the book playing is bought.
     */
    public static void onPaySuccess(int id, int type) {
        if (playingBook != null && BookTypeUtil.isBook(type) && playingBook.id == id) {
            playingBook.purchased = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        controller = new PlaybackController(this, this, null);
        controller.setSurface(surface);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaItem item = pendingItem;
        pendingItem = null;
        if (item != null) {
            playingItem = item;
            duration = 0;
            if (callback != null) {
                callback.onMediaAttached(playingBook, item);
            }
            try {
                if (pendingOffline || MediaItem.isCloudVideo(item.unityType)) {
                    controller.loadMedia(item, pendingOffline, ErrorLogger::log);
                } else {
                    controller.setDataSourceUrl(item.fileUrl);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        controller.stop();
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onPrepared(int duration) {
        this.duration = duration;
        if (callback != null) {
            callback.onMediaReady();
        }
        controller.start();
    }

    @Override
    public void onCompletion() {
        if (callback != null) {
            callback.onMediaEnd(playingItem);
        }
    }

    @Override
    public void onBufferingUpdate() {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void onStarted() {
        if (callback != null) {
            callback.onMediaStart(playingItem);
        }
    }

    @Override
    public void onError(int what, int extra) {
        ErrorLogger.log(new IllegalStateException("playback error " + what + " " + extra));
    }

    @Override
    public void onSeekComplete() {
    }
}
