package com.bravano.vvportal.viewer.pdf.bigfile.entity;

/**
 * One page of a split book (DownloadUtils.splitPdfPages): the local file its bytes go to, and
 * where they lie in the server's PDF, from the page map's range (start and end inclusive).
 */
public class PageMapEntry {

    public String path;
    public int pageNumber;
    /** The page's first byte in the server's PDF. */
    public long offset;
    /** The page's size in bytes. */
    public long length;

    public PageMapEntry(String path, int pageNumber, long start, long end) {
        this.path = path;
        this.pageNumber = pageNumber;
        this.offset = start;
        this.length = end - start + 1;
    }
}
