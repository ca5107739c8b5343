package com.bravano.vvportal.entity;

import java.io.Serializable;

/** A read record of a page of a book: where and how long it was read. */
public class PageInfo implements Serializable {

    public int itemId;
    public int bookId;
    public int itemType;
    /** When, in milliseconds. */
    public long time;
    public int position;
    public int duration;
    public int channelId;
    public int state;

    public PageInfo(int itemId, int bookId, int itemType, long time, int position, int duration,
                    int channelId, int state) {
        this.itemId = itemId;
        this.bookId = bookId;
        this.itemType = itemType;
        this.time = time;
        this.position = position;
        this.duration = duration;
        this.channelId = channelId;
        this.state = state;
    }
}
