package com.bravano.vvportal.multimedia.playback.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.video.model.VideoItem;

import java.io.IOException;
import java.util.List;

/**
 * Plays one media source with android.media.MediaPlayer: a file or address (loadUrl, or a Uri), or
 * a cloud video by its vid and short-lived keys (loadParts), whose address the video service gives
 * through its SDK. Its events go to the two callbacks (MediaCallbackAdapter, ErrorCallbackAdapter)
 * that the controller set. The calls that change the player say whether the player took them.
 */
public class MediaEngine {

    /** What the player reports. */
    public interface MediaEngineCallback {
        void onCompletion();

        void onBufferingUpdate(int percent);

        void onVideoSizeChanged(int width, int height);

        void onPrepared(int width, int height, int duration);

        void onStarted();

        void onError(int what, int extra);

        void onSeekComplete();
    }

    private MediaPlayer player;
    private MediaCallbackAdapter mediaCallback;
    private ErrorCallbackAdapter errorCallback;
    private Surface surface;
    private boolean prepared;
    private PlayInfoListener playInfoListener;

    public void setMediaCallback(MediaCallbackAdapter callback) {
        mediaCallback = callback;
    }

    public void setErrorCallback(ErrorCallbackAdapter callback) {
        errorCallback = callback;
    }

    private MediaPlayer newPlayer(boolean isAudio) {
        reset();
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(isAudio ? AudioAttributes.CONTENT_TYPE_MUSIC : AudioAttributes.CONTENT_TYPE_MOVIE).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mediaCallback.onPrepared(mp);
        });
        mediaPlayer.setOnCompletionListener(mediaCallback);
        mediaPlayer.setOnBufferingUpdateListener(mediaCallback);
        mediaPlayer.setOnVideoSizeChangedListener(mediaCallback);
        mediaPlayer.setOnSeekCompleteListener(mediaCallback);
        mediaPlayer.setOnErrorListener(errorCallback);
        if (!isAudio && surface != null) {
            mediaPlayer.setSurface(surface);
        }
        player = mediaPlayer;
        return mediaPlayer;
    }

    /** A new player of the Uri, preparing; an audio one draws nowhere. */
    public void setDataSourceAndCreatePlayer(boolean isAudio, Context context, Uri uri) throws IOException {
        MediaPlayer mediaPlayer = newPlayer(isAudio);
        mediaPlayer.setDataSource(context, uri);
        mediaPlayer.prepareAsync();
    }

    /** A new player of the file or address; an error to prepare is reported as onError(1, 0). */
    public void loadUrl(String url) {
        try {
            MediaPlayer mediaPlayer = newPlayer(false);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            ErrorLogger.log(e);
            errorCallback.onError(player, 1, 0);
        }
    }

    /**
     * A cloud video: the service's SDK gives the addresses of its encodings for the keys, and the
     * one recommended (VideoItem.pickRecommended's definition, or the lowest there is) is played.
     */
    public void loadParts(String vid, String accessKeyId, String accessKeySecret, String securityToken) {
        reset();
        AliyunVidSts sts = new AliyunVidSts();
        sts.setVid(vid);
        sts.setAcId(accessKeyId);
        sts.setAkSceret(accessKeySecret);
        sts.setSecurityToken(securityToken);
        AliyunDownloadManager manager = AliyunDownloadManager.getInstance(VVPApplication.instance);
        playInfoListener = new PlayInfoListener(manager, vid);
        manager.addDownloadInfoListener(playInfoListener);
        manager.prepareDownloadMedia(sts);
    }

    /** Takes the encodings of one vid from the SDK, once, and plays the one recommended. */
    private class PlayInfoListener implements AliyunDownloadInfoListener {
        private final AliyunDownloadManager manager;
        private final String vid;

        PlayInfoListener(AliyunDownloadManager manager, String vid) {
            this.manager = manager;
            this.vid = vid;
        }

        @Override
        public void onPrepared(List<AliyunDownloadMediaInfo> infos) {
            AliyunDownloadMediaInfo picked = null;
            for (AliyunDownloadMediaInfo info : infos) {
                if (!vid.equals(info.getVid())) {
                    return;
                }
                int quality = VideoItem.qualityOf(info.getQuality());
                int pickedQuality = picked == null ? 0 : VideoItem.qualityOf(picked.getQuality());
                if (picked == null || (pickedQuality > VideoItem.QUALITY_RECOMMENDED ? quality < pickedQuality
                        : quality <= VideoItem.QUALITY_RECOMMENDED && quality > pickedQuality)) {
                    picked = info;
                }
            }
            manager.removeDownloadInfoListener(this);
            if (picked != null) {
                loadUrl(picked.getUrl());
            }
        }

        @Override
        public void onError(AliyunDownloadMediaInfo info, int code, String msg, String requestId) {
            if (vid.equals(info.getVid())) {
                manager.removeDownloadInfoListener(this);
                errorCallback.onError(null, code, 0);
            }
        }

        @Override
        public void onStart(AliyunDownloadMediaInfo info) {
        }

        @Override
        public void onProgress(AliyunDownloadMediaInfo info, int percent) {
        }

        @Override
        public void onStop(AliyunDownloadMediaInfo info) {
        }

        @Override
        public void onCompletion(AliyunDownloadMediaInfo info) {
        }

        @Override
        public void onWait(AliyunDownloadMediaInfo info) {
        }

        @Override
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index) {
        }
    }

    /** Drops the player. */
    public void reset() {
        if (playInfoListener != null) {
            playInfoListener.manager.removeDownloadInfoListener(playInfoListener);
            playInfoListener = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void stop() {
        if (player != null && prepared) {
            player.stop();
        }
        reset();
    }

    public boolean start() {
        if (player == null || !prepared) {
            return false;
        }
        player.start();
        mediaCallback.onStarted();
        return true;
    }

    public boolean pause() {
        if (player == null || !prepared || !player.isPlaying()) {
            return false;
        }
        player.pause();
        return true;
    }

    public boolean seekTo(int msec) {
        if (player == null || !prepared) {
            return false;
        }
        player.seekTo(msec);
        return true;
    }

    /** Whether a player is there; it plays by itself or not (autoPlay) alike. */
    public boolean hasPlayer(boolean autoPlay) {
        return player != null;
    }

    /** Whether the source has a length to seek in (a live stream has none). */
    public boolean isSeekable() {
        return player != null && prepared && player.getDuration() > 0;
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    /** Where a video draws; kept for the players made after. */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }
}
