/*
 * Drives media playback by combining a MediaEngine with a VideoPlayer, tracking progress in the
 * integer playState. Engine events arrive in engineListener, which updates playState, size and
 * buffer values and forwards each event to the caller's PlayerCallback. A source is set either by
 * setDataSource, which stops the current one and re-prepares the video player, or by loadMedia,
 * which uses a local path or cached or freshly fetched credentials. start, pause, seek and
 * position queries check playState, so they act only after the engine has reported preparation.
 */
package com.bravano.vvportal.multimedia.playback.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.model.PlaybackCredentials;
import com.bravano.vvportal.download2.DownloadUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

import io.reactivex.functions.Consumer;

public class PlaybackController {

    // -1 error, 0 idle, 2 prepared, 3 set by pause(), 4 set by start(), 5 completed
    private int playState = 0;
    private final PlayerCallback callback;
    private final MediaEngine engine;
    private final VideoPlayer videoPlayer;
    private final Context context;
    private boolean autoPlay;
    private int videoWidth;
    private int videoHeight;
    /**
     * Holds the last percent from onBufferingUpdate and is reported only while the engine holds a
     * player.
     */
    private int bufferPercent;

    public PlaybackController(Context context,
                              PlayerCallback callback,
                              VideoPlayer.VideoPlayerCallback videoPlayerCallback) {

        this.context = context;

        this.callback = callback;

        videoPlayer = new VideoPlayer(this.context, videoPlayerCallback);

        engine = new MediaEngine();
        // Both adapters wrap the same listener, so media events and errors arrive in one place.
        engine.setMediaCallback(new MediaCallbackAdapter(engineListener));
        engine.setErrorCallback(new ErrorCallbackAdapter(engineListener));
    }

    /**
     * stop() runs first, so the previous source is torn down and autoPlay is cleared before the
     * new one opens. Any exception is reported as onError(1, 0) and leaves playState at -1.
     */
    private void openSource(boolean isAudio, Uri uri) {

        try {
            stop();

            videoPlayer.prepare();

            engine.setDataSourceAndCreatePlayer(isAudio, context, uri);

        } catch (Exception e) {
            Log.e("AndroidWrapper", "setDataSourceAndCreatePlayer Error " + uri, e);
            callback.onError(1, 0);
            playState = -1;
        }
    }

    private final MediaEngine.MediaEngineCallback engineListener = new MediaEngine.MediaEngineCallback() {

        @Override
        public void onCompletion() {
            // Setting 5 makes canStart refuse until a new source arrives, and the video player is
            // released.
            playState = 5;
            callback.onCompletion();
            videoPlayer.release();
        }

        @Override
        public void onBufferingUpdate(int percent) {
            bufferPercent = percent;
            callback.onBufferingUpdate();
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            callback.onVideoSizeChanged();
        }

        @Override
        public void onPrepared(int width, int height, int duration) {
            // 2 is the first state in which both isPrepared and canStart can return true.
            playState = 2;
            videoWidth = width;
            videoHeight = height;
            callback.onPrepared(duration);
        }

        @Override
        public void onStarted() {
            callback.onStarted();
        }

        @Override
        public void onError(int what, int extra) {
            playState = -1;
            callback.onError(what, extra);
        }

        @Override
        public void onSeekComplete() {
            callback.onSeekComplete();
        }
    };

    public void reset() {
        engine.reset();
        playState = 0;
    }

    private boolean canStart() {
        // Of the values set in this class, true only in state 2 or 3, and only while the engine
        // has a player.
        return engine.hasPlayer(autoPlay) && playState != -1 && playState != 0 && playState != 1
                && playState != 4 && playState != 5;
    }

    public void setVolume(float left, float right) {
        engine.setVolume(left, right);
    }

    public void seekTo(int msec) {
        if (engine.seekTo(msec)) {
            isPrepared();
        }
    }

    public void setDataSource(Uri uri, boolean autoPlay) {
        openSource(autoPlay, uri);
        // Assigned after openSource because openSource calls stop(), which resets autoPlay to
        // false; swapping the two lines would always leave it false.
        this.autoPlay = autoPlay;
    }

    public void setSurface(Surface surface) {
        engine.setSurface(surface);
    }


    /**
     * Offline items play from their stored path, and the method returns silently when offlineInfo
     * is null. Online items reuse credentials from playerSourceCache by mediaId. On a cache miss
     * the credentials are fetched asynchronously, cached and then applied; a null result is
     * ignored, and failures go to onError.
     */
    public void loadMedia(final MediaItem mediaItem, boolean offLine, Consumer<Throwable> onError)
            throws UnsupportedEncodingException, JSONException {


        if (offLine) {

            if (mediaItem.offlineInfo == null) {
                return;
            }

            setDataSourceUrl(mediaItem.offlineInfo.path);

        } else {

            PlaybackCredentials source = VVPApplication.instance.playerSourceCache.get(mediaItem.mediaId);

            if (source == null) {
                DownloadUtils.loadPlaybackAsync(new Consumer<PlaybackCredentials>() {
                    @Override
                    public void accept(PlaybackCredentials playerSource) {

                        if (playerSource == null) return;

                        VVPApplication.instance.playerSourceCache.put(mediaItem.mediaId, playerSource);

                        setDataSourceParts(
                                playerSource.vid,
                                playerSource.acId,
                                playerSource.akSecret,
                                playerSource.securityToken);
                    }
                }, onError, mediaItem.bookId, mediaItem.mediaId);
            }else {
                setDataSourceParts(
                        source.vid,
                        source.acId,
                        source.akSecret,
                        source.securityToken);
            }
        }
    }

    public void setDataSourceUrl(String url) {

        engine.loadUrl(url);

        // Both loaders reset playState to 0, so the controls stay blocked until onPrepared moves
        // it to 2.
        playState = 0;
    }

    public void setDataSourceParts(String vid, String accessKeyId, String accessKeySecret, String securityToken) {

        engine.loadParts(vid, accessKeyId, accessKeySecret, securityToken);

        playState = 0;
    }

    public void stop() {

        // Besides stopping the engine, this returns playState to 0, clears autoPlay and releases
        // the video player.
        engine.stop();

        playState = 0;

        autoPlay = false;

        videoPlayer.release();
    }

    public boolean isPlaying() {
        return engine.hasPlayer(autoPlay);
    }

    public boolean isSurfaceReady() {
        return videoPlayer.prepare();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void pause() {
        // engine.pause() is always called first. The state moves to 3 only when it reports success
        // and the controller was prepared, so isPaused stays false after a pause made before
        // preparation.
        if (engine.pause() && isPrepared()) {
            playState = 3;
        }
    }

    private boolean isPrepared() {
        // True for states 2 through 5, that is, any time after onPrepared until an error or a new
        // source.
        return engine.hasPlayer(autoPlay) && playState != -1 && playState != 0 && playState != 1;
    }

    public void start() {
        // Moves to 4 only when the engine accepts the start and the controller was prepared.
        if (engine.start() && isPrepared()) {
            playState = 4;
        }
    }

    public boolean canSeek() {
        return canStart() && engine.isSeekable();
    }

    public boolean isPaused() {
        return playState == 3;
    }

    public int getCurrentPosition() {
        // Reports 0 before preparation instead of querying the engine.
        if (isPrepared()) {
            return engine.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public int getBufferPercent() {
        if (engine.hasPlayer(autoPlay)) {
            return bufferPercent;
        } else {
            return 0;
        }
    }

    public interface PlayerCallback {
        void onCompletion();

        void onBufferingUpdate();

        void onVideoSizeChanged();

        void onPrepared(int duration);

        void onStarted();

        void onError(int what, int extra);

        void onSeekComplete();
    }
}
