package com.bravano.vvportal.download;

/**
 * What the download of the book being fetched has come to, in bytes, for its progress
 * (ProgressReporter): the bytes of its PDF fetched up to now, the bytes of the video being fetched
 * and of the videos already fetched, and the size those count against.
 */
public class DownloadState {
    /** Bytes of the book's PDF (its page map's file) fetched, counted from its first byte. */
    public long attachmentProgress;
    /** The number of pages the page map covers. */
    public int pageCount;
    /** Bytes of the video being fetched. */
    public long downloadedBytes;
    /** Bytes of the videos fetched before it. */
    public long totalDownloaded;
    /** The size of the book's PDF (its page map's file size), 0 when it has none. */
    public long totalBytes;
}
