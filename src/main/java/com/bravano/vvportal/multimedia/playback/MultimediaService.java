package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.player.PlaybackController;

/**
 * Plays the lessons of a media book in the background with a PlaybackController: a cloud video by
 * its keys (PlaybackController.loadMedia), offline from its downloaded copy, another lesson from
 * its file's address. It knows which book is playing.
 */
public class MultimediaService extends Service implements PlaybackController.PlayerCallback {

    private static BookInfo playingBook;
    /** The lesson to play when the service starts, and whether from its downloaded copy. */
    private static MediaItem pendingItem;
    private static boolean pendingOffline;
    private static MultimediaService running;

    private PlaybackController controller;

    public static BookInfo getPlayingBook() {
        return playingBook;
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
                running.stopSelf();
            }
        }
    }

    /** A purchase of the playing book (or of its series) unlocks the rest of its media. */
    public static void onPaySuccess(int id, int type) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        controller = new PlaybackController(this, this, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaItem item = pendingItem;
        pendingItem = null;
        if (item != null) {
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
        controller.start();
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onBufferingUpdate() {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onError(int what, int extra) {
        ErrorLogger.log(new IllegalStateException("playback error " + what + " " + extra));
    }

    @Override
    public void onSeekComplete() {
    }
}
