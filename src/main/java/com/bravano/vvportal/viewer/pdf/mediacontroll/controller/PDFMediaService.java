package com.bravano.vvportal.viewer.pdf.mediacontroll.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bravano.vvportal.multimedia.playback.player.PlaybackController;
import com.bravano.vvportal.util.BroadcastHelper;

import java.io.File;

/**
 * Plays the audio of a page link of a PDF book (BookLauncher stops it when the book is closed):
 * the link's audio file from start to end, through a PlaybackController. While it plays it sends
 * its position every half second as the local broadcast ACTION_PROGRESS (KEY_AUDIO_PARAM_CURRENT_TIME,
 * KEY_AUDIO_PARAM_LINK_ID, KEY_AUDIO_PARAM_URL_INDEX), which the audio progress bar
 * (AudioProgressFragment) follows; getAudioParams and seek serve the viewer's getAudioParams and
 * seekAudio.
 */
public class PDFMediaService extends Service implements PlaybackController.PlayerCallback {

    public static final String ACTION_PROGRESS = "com.bravano.vvportal.viewer.media.audio.progress.response";
    private static final String KEY_PATH = "KEY_AUDIO_PATH";
    private static final String KEY_START = "KEY_AUDIO_START";
    private static final String KEY_END = "KEY_AUDIO_END";
    private static final String KEY_SEEK = "KEY_AUDIO_SEEK";
    private static final String KEY_LINK_ID = "KEY_AUDIO_PARAM_LINK_ID";
    private static final String KEY_URL_INDEX = "KEY_AUDIO_PARAM_URL_INDEX";
    private static final String KEY_CURRENT_TIME = "KEY_AUDIO_PARAM_CURRENT_TIME";
    private static final long PROGRESS_INTERVAL = 500;

    private static PDFMediaService running;

    private PlaybackController controller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = this::tick;
    private boolean playing;
    private int startTime;
    private int endTime;
    private int linkId;
    private int urlIndex;

    /** Plays the audio file of a link from startTime to endTime (ms; 0 for its end). */
    public static void play(Context context, String path, int linkId, int urlIndex, int startTime, int endTime) {
        Intent intent = new Intent(context, PDFMediaService.class);
        intent.putExtra(KEY_PATH, path);
        intent.putExtra(KEY_LINK_ID, linkId);
        intent.putExtra(KEY_URL_INDEX, urlIndex);
        intent.putExtra(KEY_START, startTime);
        intent.putExtra(KEY_END, endTime);
        context.startService(intent);
    }

    /** Moves the link's audio to the time (ms); another link's audio is left as it is. */
    public static void seek(Context context, int time, int linkId, int urlIndex) {
        Intent intent = new Intent(context, PDFMediaService.class);
        intent.putExtra(KEY_SEEK, time);
        intent.putExtra(KEY_LINK_ID, linkId);
        intent.putExtra(KEY_URL_INDEX, urlIndex);
        context.startService(intent);
    }

    /**
     * The audio playing, as the progress bar reads it: {start, current time, end, speed, link id,
     * url index}; null when none plays.
     */
    public static String[] getAudioParams() {
        PDFMediaService service = running;
        if (service == null || service.controller == null) {
            return null;
        }
        return new String[]{String.valueOf(service.startTime), String.valueOf(service.controller.getCurrentPosition()),
                String.valueOf(service.endTime), "1", String.valueOf(service.linkId), String.valueOf(service.urlIndex)};
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        controller = new PlaybackController(this, this, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(KEY_SEEK)) {
            if (intent.getIntExtra(KEY_LINK_ID, 0) == linkId && intent.getIntExtra(KEY_URL_INDEX, 0) == urlIndex) {
                controller.seekTo(intent.getIntExtra(KEY_SEEK, 0));
            }
        } else if (intent != null && intent.hasExtra(KEY_PATH)) {
            linkId = intent.getIntExtra(KEY_LINK_ID, 0);
            urlIndex = intent.getIntExtra(KEY_URL_INDEX, 0);
            startTime = intent.getIntExtra(KEY_START, 0);
            endTime = intent.getIntExtra(KEY_END, 0);
            controller.setDataSource(Uri.fromFile(new File(intent.getStringExtra(KEY_PATH))), true);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressTask);
        controller.stop();
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private int sendProgress() {
        int time = controller.getCurrentPosition();
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra(KEY_CURRENT_TIME, time);
        intent.putExtra(KEY_LINK_ID, linkId);
        intent.putExtra(KEY_URL_INDEX, urlIndex);
        BroadcastHelper.sendLocalBroadcast(intent);
        return time;
    }

    /** Sends the position while the audio plays; it stops at the end of the link's part. */
    private void tick() {
        int time = sendProgress();
        if (endTime > 0 && time >= endTime) {
            controller.pause();
            playing = false;
        } else if (playing) {
            handler.postDelayed(progressTask, PROGRESS_INTERVAL);
        }
    }

    @Override
    public void onPrepared(int duration) {
        if (endTime <= 0 || endTime > duration) {
            endTime = duration;
        }
        controller.seekTo(startTime);
        controller.start();
    }

    @Override
    public void onStarted() {
        playing = true;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void onCompletion() {
        playing = false;
        handler.removeCallbacks(progressTask);
        sendProgress();
    }

    @Override
    public void onSeekComplete() {
        handler.removeCallbacks(progressTask);
        if (playing) {
            handler.post(progressTask);
        } else {
            sendProgress();
        }
    }

    @Override
    public void onBufferingUpdate() {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void onError(int what, int extra) {
        playing = false;
        handler.removeCallbacks(progressTask);
    }
}
