package com.bravano.vvportal.epubx.activity.model;

/**
 * A place in the laid-out book: the chapter (from 1), the page within it (from 1) and the
 * chapter's number of pages. An empty one holds zeros.
 */
public class PagePosition {

    public int chapter;
    public int page;
    public int pageCount;

    public PagePosition() {
    }

    public PagePosition(int chapter, int page, int pageCount) {
        set(chapter, page, pageCount);
    }

    public void set(int chapter, int page, int pageCount) {
        this.chapter = chapter;
        this.page = page;
        this.pageCount = pageCount;
    }
}
