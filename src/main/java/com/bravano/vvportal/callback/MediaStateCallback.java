/*
 * Receives playback transitions for a MediaItem; the stop event alone carries no item, unlike
 * toggle, start, pause and end.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.multimedia.model.MediaItem;

public interface MediaStateCallback {
    void onMediaToggle(boolean play, MediaItem mediaItem);

    void onMediaStart(MediaItem mediaItem);

    void onMediaPause(MediaItem mediaItem);

    void onMediaStop();

    void onMediaEnd(MediaItem mediaItem);
}
