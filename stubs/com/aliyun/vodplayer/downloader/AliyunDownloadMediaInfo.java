/*
 * Stand-in for Aliyun's video SDK: one encoding of a video that the downloader can fetch (its
 * vid, definition, format and size), and where the downloaded file is saved.
 */
package com.aliyun.vodplayer.downloader;

public class AliyunDownloadMediaInfo {

    private final String vid;
    private final String quality;
    private final String format;
    private final long size;
    final String url;
    String savePath;
    int progress;

    AliyunDownloadMediaInfo(String vid, String quality, String format, long size, String url) {
        this.vid = vid;
        this.quality = quality;
        this.format = format;
        this.size = size;
        this.url = url;
    }

    public String getVid() {
        return vid;
    }

    /** The definition, as the service names it ("SD", "HD" ...). */
    public String getQuality() {
        return quality;
    }

    public String getFormat() {
        return format;
    }

    public long getSize() {
        return size;
    }

    /** Where the service serves the encoding (the player streams it from there). */
    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getProgress() {
        return progress;
    }
}
