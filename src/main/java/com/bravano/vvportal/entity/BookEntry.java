package com.bravano.vvportal.entity;

import java.io.Serializable;

/** An entry of the bookshelf: a book (itemType 1) or a series (itemType 2). */
public class BookEntry implements Serializable {

    public int itemType;
    /** When the entry was put on the shelf, in milliseconds. */
    public long date;
    public int order;
    public BookInfo2 item;
    /** An entry added since the shelf was last shown. */
    public boolean isNew;

    public BookEntry(int itemType, long date, int order, BookInfo2 item, boolean isNew) {
        this.itemType = itemType;
        this.date = date;
        this.order = order;
        this.item = item;
        this.isNew = isNew;
    }
}
