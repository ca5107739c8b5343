/*
 * Relays MediaPlayer's listener events to the MediaEngineCallback given at construction: the
 * MediaPlayer argument is dropped, and onPrepared is turned into the video's width, height and
 * duration.
 */
package com.bravano.vvportal.multimedia.playback.player;

import android.media.MediaPlayer;

/** Hands MediaPlayer's events, and the engine's start, to a MediaEngineCallback. */
public class MediaCallbackAdapter implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener {

    private final MediaEngine.MediaEngineCallback callback;

    public MediaCallbackAdapter(MediaEngine.MediaEngineCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // MediaEngine marks itself prepared before this runs, so the callback may already call
        // start or seekTo from here.
        callback.onPrepared(mp.getVideoWidth(), mp.getVideoHeight(), mp.getDuration());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.onCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        callback.onBufferingUpdate(percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        callback.onVideoSizeChanged(width, height);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        callback.onSeekComplete();
    }

    /**
     * MediaPlayer has no start listener, so MediaEngine.start calls this itself once player.start
     * has been called.
     */
    public void onStarted() {
        callback.onStarted();
    }
}
