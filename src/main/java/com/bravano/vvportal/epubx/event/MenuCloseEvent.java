package com.bravano.vvportal.epubx.event;

/** Posted when the reader's menu closes. */
public class MenuCloseEvent {

    public final boolean closed;

    public MenuCloseEvent(boolean closed) {
        this.closed = closed;
    }
}
