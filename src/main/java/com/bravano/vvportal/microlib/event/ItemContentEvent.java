package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.LibraryItem;

/**
 * Posted when a library item's contents have loaded; on success item is the item, with its
 * contents and collected state filled in.
 */
public class ItemContentEvent {

    public boolean success;
    public int code;
    public LibraryItem item;

    public ItemContentEvent(boolean success, int code) {
        this.success = success;
        this.code = code;
    }
}
