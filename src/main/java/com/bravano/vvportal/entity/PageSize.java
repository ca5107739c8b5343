package com.bravano.vvportal.entity;

import java.io.Serializable;

/** The size of a book's pages. */
public class PageSize implements Serializable {

    public int width;
    public int height;

    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
