package com.bravano.vvportal.entity;

/** An entry of the bookshelf: a book or a series. */
public class BookEntry {

    public BookInfo2 item;
}
