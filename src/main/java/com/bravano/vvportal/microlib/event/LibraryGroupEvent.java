package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.LibraryGroup;

/**
 * Posted when a page of a library group has loaded; on success section is the group with that
 * page of items, and pageTotal the number of pages.
 */
public class LibraryGroupEvent {

    public boolean success;
    public int code;
    public LibraryGroup section;
    public int pageTotal;

    public LibraryGroupEvent(boolean success, int code) {
        this.success = success;
        this.code = code;
    }
}
