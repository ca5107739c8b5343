package com.bravano.vvportal.search;

import android.graphics.RectF;

/** A piece of text on a page of a book, with its box in the page image's pixels. */
public class SearchResultItem {

    public int id;
    public int page;
    public String text;
    public RectF bounds;

    public SearchResultItem(int id, int page, String text, RectF bounds) {
        this.id = id;
        this.page = page;
        this.text = text;
        this.bounds = bounds;
    }
}
