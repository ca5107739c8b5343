package com.bravano.vvportal.epubx.activity.model;

/** The pages that one chapter takes in the laid-out book: startPage to endPage, both included. */
public class ChapterSpan {

    /** From 0, in the book's reading order. */
    public int chapterIndex;
    /** Pages of the whole book, from 0. */
    public int startPage;
    public int endPage;
    public int pageCount;

    public ChapterSpan(int chapterIndex, int startPage, int pageCount) {
        this.chapterIndex = chapterIndex;
        this.startPage = startPage;
        this.pageCount = pageCount;
        this.endPage = startPage + pageCount - 1;
    }
}
