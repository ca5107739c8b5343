package com.bravano.vvportal.multimedia.playback.player;

import android.content.Context;

/**
 * The picture side of a playback: the screen that shows a video gets its surface ready before a
 * source is opened (prepare) and lets it go after (release). Audio needs none, and has no callback.
 */
public class VideoPlayer {

    public interface VideoPlayerCallback {
        /** Whether the surface to draw on is ready. */
        boolean onPrepare();

        void onRelease();
    }

    private final VideoPlayerCallback callback;

    public VideoPlayer(Context context, VideoPlayerCallback callback) {
        this.callback = callback;
    }

    public boolean prepare() {
        return callback != null && callback.onPrepare();
    }

    public void release() {
        if (callback != null) {
            callback.onRelease();
        }
    }
}
