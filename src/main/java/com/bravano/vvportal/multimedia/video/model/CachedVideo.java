package com.bravano.vvportal.multimedia.video.model;

/** A cloud video encoding downloaded to the device, as VideoCacheManager keeps it. */
public class CachedVideo {

    public int userId;
    public int bookId;
    public String vid;
    /** The encoding's format name (VideoItem.title). */
    public String title;
    public int quality;
    /** The downloaded file. */
    public String path;

    public CachedVideo(int userId, int bookId, String vid, String title, int quality, String path) {
        this.userId = userId;
        this.bookId = bookId;
        this.vid = vid;
        this.title = title;
        this.quality = quality;
        this.path = path;
    }
}
