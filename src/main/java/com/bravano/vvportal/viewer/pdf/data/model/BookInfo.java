package com.bravano.vvportal.viewer.pdf.data.model;

/**
 * What the page downloads of a paged book need to know of its local record (viewer.db book_info,
 * BookDbWriter.queryBookInfo): where its files lie on the server, the name of its render cache,
 * and the task index the reader starts from in one-page and two-page layout.
 */
public class BookInfo {

    public int bookId;
    /** The book's folder on the server, which the names of its type -1 tasks are relative to. */
    public String basePath;
    /** The folder name of the book's render cache (BookFileUtil.getCacheFile). */
    public String cacheName;
    /** The task index a download from the book's beginning starts at. */
    public int startPage;
    public int onePageIndex;
    public int twoPageIndex;

    public BookInfo(int bookId, String basePath, String cacheName, int startPage, int onePageIndex, int twoPageIndex) {
        this.bookId = bookId;
        this.basePath = basePath;
        this.cacheName = cacheName;
        this.startPage = startPage;
        this.onePageIndex = onePageIndex;
        this.twoPageIndex = twoPageIndex;
    }
}
