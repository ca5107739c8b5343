package com.bravano.vvportal.search.model;

import java.util.ArrayList;

/** A line of the in-book search's results: a page, the text found there and the pieces it was found in. */
public class SearchResult {

    public int page;
    public String text;
    /** The ids of the page's SearchResultItems that hold the word. */
    public ArrayList<Integer> itemIds = new ArrayList<>();

    public SearchResult(int page, String text) {
        this.page = page;
        this.text = text;
    }
}
