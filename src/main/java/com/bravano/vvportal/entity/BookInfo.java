package com.bravano.vvportal.entity;

/** A book. */
public class BookInfo extends BookInfo2 {

    /** The number of columns of a column book, -1 when not known. */
    public int columnCount = -1;
    /** Whether a column book is complete, -1 when not known. */
    public int columnIsOver = -1;
}
