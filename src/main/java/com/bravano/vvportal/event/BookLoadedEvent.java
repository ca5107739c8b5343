package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.BookDetail;

/** Posted with the book detail a request loaded, or null when it failed. */
public class BookLoadedEvent {

    public BookDetail detail;

    public BookLoadedEvent(BookDetail detail) {
        this.detail = detail;
    }
}
