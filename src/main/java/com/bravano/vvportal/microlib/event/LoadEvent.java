package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.LibraryItem;

import java.util.List;

/**
 * Posted when a micro-library search has loaded, or failed. action is the tag of the request, so
 * the screen that asked can tell its answer; on success items holds the results, totalPage the
 * number of result pages and pageTitle the title to show.
 */
public class LoadEvent {

    public boolean success;
    public int code;
    public String action;
    public List<LibraryItem> items;
    public int totalPage;
    public String pageTitle;

    public LoadEvent(boolean success, int code, String action) {
        this.success = success;
        this.code = code;
        this.action = action;
    }
}
