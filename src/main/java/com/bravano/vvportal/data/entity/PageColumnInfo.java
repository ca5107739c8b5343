package com.bravano.vvportal.data.entity;

/** The number of columns of a book in a channel, and whether the column is complete. */
public class PageColumnInfo {

    public int channelId;
    public int bookId;
    public int columnCount;
    public int isOver;

    public PageColumnInfo(int channelId, int bookId, int columnCount, int isOver) {
        this.channelId = channelId;
        this.bookId = bookId;
        this.columnCount = columnCount;
        this.isOver = isOver;
    }
}
