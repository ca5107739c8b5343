package com.bravano.vvportal.multimedia.playback.player;

import android.media.MediaPlayer;

/** Hands MediaPlayer's errors to a MediaEngineCallback; an error is handled there, so no completion follows. */
public class ErrorCallbackAdapter implements MediaPlayer.OnErrorListener {

    private final MediaEngine.MediaEngineCallback callback;

    public ErrorCallbackAdapter(MediaEngine.MediaEngineCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        callback.onError(what, extra);
        return true;
    }
}
