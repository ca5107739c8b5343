package com.bravano.vvportal.viewer.pdf.bigfile.entity;

/**
 * Where one page lies in a book's PDF on the server: its byte range (start and end inclusive, as
 * an HTTP Range asks for it) and the page's own md5, as the page map lists them.
 */
public class PageRange {

    public int page;
    public long start;
    public long end;
    public String md5;

    public PageRange(int page, long start, long end, String md5) {
        this.page = page;
        this.start = start;
        this.end = end;
        this.md5 = md5;
    }
}
