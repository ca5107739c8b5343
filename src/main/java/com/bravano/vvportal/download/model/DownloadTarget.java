/*
 * Holds one download's book id, page, member id, video source and offline flag. Two static checks
 * tell whether the download belongs to a given open book or media item, treating -1 ids as unset.
 */
package com.bravano.vvportal.download.model;

import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.video.model.CachedVideo;

public class DownloadTarget {
    public int bookId;
    public int pageIndex;
    public int memberId;
    public CachedVideo videoSource;
    public boolean offline;

    public DownloadTarget(int bookId, int pageIndex, int memberId, CachedVideo videoSource, boolean offline) {
        this.bookId = bookId;
        this.pageIndex = pageIndex;
        this.memberId = memberId;
        this.videoSource = videoSource;
        this.offline = offline;
    }

    public static boolean matchesViewer(DownloadTarget target, BookDetail detail) {
        // True only when both ids are set, detail and its book exist, and the book ids are equal.
        return target.bookId != -1 && detail != null && detail.book != null && target.bookId == detail.book.id && target.memberId != -1;
    }

    public static boolean matchesMedia(DownloadTarget target, BookMultimedia media) {
        // Same rule as matchesViewer, comparing against the media item's book id.
        return target.bookId != -1 && media != null && target.bookId == media.bookId && target.memberId != -1;
    }
}
