package com.bravano.vvportal.viewer.pdf.data.entity;

/**
 * One download task: a file of a book to fetch, as the download queue keeps it.
 * BookDbWriter.getPdfMedia makes one for each media file of a book's lessons.
 */
public class DownloadParam {

    public int bookId;
    /** The lesson whose file this is. */
    public int mediaId;
    /** The file's path on the media server. */
    public String name;

    public DownloadParam(int bookId, int mediaId, String name) {
        this.bookId = bookId;
        this.mediaId = mediaId;
        this.name = name;
    }
}
