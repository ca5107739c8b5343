package com.bravano.vvportal.entity;

/** What a book and a series have in common: the item that is sold, shelved and downloaded. */
public class BookInfo2 {

    public int id;
}
