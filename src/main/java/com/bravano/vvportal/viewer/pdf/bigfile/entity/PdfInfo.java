package com.bravano.vvportal.viewer.pdf.bigfile.entity;

import android.util.SparseArray;

/**
 * A book's page map (DownloadUtils.parsePdfInfo): the byte range of each page in the book's PDF
 * by page number, the number of pages the map is read up to, and the whole file's size and md5.
 */
public class PdfInfo {

    public SparseArray<PageRange> pageMap;
    public int pageCount;
    public long fileSize;
    public String md5;

    public PdfInfo(SparseArray<PageRange> pageMap, int pageCount, long fileSize, String md5) {
        this.pageMap = pageMap;
        this.pageCount = pageCount;
        this.fileSize = fileSize;
        this.md5 = md5;
    }
}
