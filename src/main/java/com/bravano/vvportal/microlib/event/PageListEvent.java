package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.LibraryPage;

import java.util.List;

/** Posted when a micro-library's pages have loaded; pages is null when the request failed. */
public class PageListEvent {

    public boolean success;
    public List<LibraryPage> pages;

    public PageListEvent(boolean success) {
        this.success = success;
    }

    public PageListEvent(boolean success, List<LibraryPage> pages) {
        this.success = success;
        this.pages = pages;
    }
}
