package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.multimedia.model.MediaControlState;

/**
 * Posted with the book detail loaded for a media request and the state that asked for it; both null on failure.
 */
public class MediaLoadedEvent {

    public BookDetail detail;
    public MediaControlState state;

    public MediaLoadedEvent(BookDetail detail, MediaControlState state) {
        this.detail = detail;
        this.state = state;
    }
}
