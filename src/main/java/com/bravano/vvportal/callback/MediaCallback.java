/*
 * Adds attach and ready events to the media state events it inherits from MediaStateCallback.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;

public interface MediaCallback extends MediaStateCallback {
    void onMediaAttached(BookInfo book, MediaItem mediaItem);

    void onMediaReady();
}
