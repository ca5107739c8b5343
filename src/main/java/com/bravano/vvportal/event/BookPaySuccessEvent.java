package com.bravano.vvportal.event;

/** Posted when a book or series (type) has been paid for. */
public class BookPaySuccessEvent {

    public int id;
    public int type;

    public BookPaySuccessEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
