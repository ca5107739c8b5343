package com.bravano.vvportal.microlib.search;

import com.bravano.vvportal.microlib.model.LibraryItem;

import java.util.List;

/**
 * The answer to a micro-library search: the items found and the number of result pages. A failed
 * search has no items and 0 pages.
 */
public class SearchResult {

    public boolean success;
    public List<LibraryItem> items;
    public int totalPage;

    public SearchResult(boolean success, List<LibraryItem> items, int totalPage) {
        this.success = success;
        this.items = items;
        this.totalPage = totalPage;
    }
}
