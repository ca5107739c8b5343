package com.bravano.vvportal.multimedia.video.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One encoding of a cloud video lesson: its format, definition and size. A download task names the
 * encoding to fetch by the key getKey gives.
 */
public class VideoItem {

    public static final int FORMAT_M3U8 = 1;
    public static final int FORMAT_MP4 = 2;

    /** The cloud service's definitions, lowest first; a quality is an index into this list. */
    private static final List<String> QUALITIES =
            Arrays.asList("FD", "LD", "SD", "HD", "2K", "4K", "OD", "SQ", "HQ");

    /** The definition played and downloaded unless the member chooses another. */
    public static final int QUALITY_RECOMMENDED = 2;

    private static final String KEY_SEPARATOR = "|";

    public int unityType;
    public int bookId;
    public String vid;
    public boolean audioOnly;
    public int format;
    /** The format's name, as the cloud service names its files. */
    public String title;
    /** In bytes. */
    public long totalBytes;
    public int quality;
    /** In milliseconds. */
    public long duration;
    public int width;
    public int height;
    public int state;
    /** 1 when the stream is encrypted. */
    public int encrypt;

    public VideoItem(int unityType, int bookId, String vid, boolean audioOnly, int format,
                     long totalBytes, int quality, long duration, int width, int height, int state,
                     int encrypt) {
        this.unityType = unityType;
        this.bookId = bookId;
        this.vid = vid;
        this.audioOnly = audioOnly;
        this.format = format;
        this.title = format == FORMAT_M3U8 ? "m3u8" : "mp4";
        this.totalBytes = totalBytes;
        this.quality = quality;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.state = state;
        this.encrypt = encrypt;
    }

    /** The index of a definition name such as "SD", in any letter case; -1 when unknown. */
    public static int qualityOf(String definition) {
        return definition == null ? -1 : QUALITIES.indexOf(definition.toUpperCase());
    }

    /** Sorts in place, lowest definition first; equal definitions go by size. */
    public static void sort(List<VideoItem> items) {
        Collections.sort(items, (a, b) -> a.quality != b.quality
                ? Integer.compare(a.quality, b.quality) : Long.compare(a.totalBytes, b.totalBytes));
    }

    /**
     * The highest definition up to the recommended one in a sorted list, or the lowest there is
     * when all are higher; null for an empty list.
     */
    public static VideoItem pickRecommended(List<VideoItem> sorted) {
        VideoItem picked = null;
        for (VideoItem item : sorted) {
            if (picked == null || item.quality <= QUALITY_RECOMMENDED) {
                picked = item;
            }
        }
        return picked;
    }

    /** vid, quality, format and size; fromKey reads it back. */
    public String getKey() {
        return vid + KEY_SEPARATOR + quality + KEY_SEPARATOR + format + KEY_SEPARATOR + totalBytes;
    }

    /** The encoding a key names, with no book; null when the key cannot be read. */
    public static VideoItem fromKey(String key) {
        if (key == null) {
            return null;
        }
        String[] parts = key.split("\\" + KEY_SEPARATOR);
        if (parts.length != 4) {
            return null;
        }
        try {
            return new VideoItem(0, 0, parts[0], false, Integer.parseInt(parts[2]),
                    Long.parseLong(parts[3]), Integer.parseInt(parts[1]), 0, 0, 0, 0, 0);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
