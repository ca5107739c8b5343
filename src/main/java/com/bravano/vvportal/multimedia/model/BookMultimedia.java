package com.bravano.vvportal.multimedia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The media content of a book as stored in viewer.db: its header, its lessons in playing order
 * and its catalogue. The player keeps the lesson it plays in sourceId.
 */
public class BookMultimedia {

    public int bookId;
    public int bookType;
    public String bookName;
    public String author;
    public String cover;
    /** Where the book's own file is kept on the device; empty when it has none. */
    public String filePath;
    /** Server time, in seconds, of the stored copy. */
    public long timeStamp;
    public int categoryId;
    public int lessonCount;
    /** Lessons the member has started. */
    public int readCount;
    public List<MediaItem> mediaList;
    public List<MediaControlState> catalogs;
    /** The lessons up to this place (MediaItem.index) can be played on trial. */
    public int trialCount;
    /** The lesson being played. */
    public int sourceId;
    /** The lessons by id. */
    public Map<Integer, MediaItem> itemMap = new HashMap<>();

    public BookMultimedia(int bookId, int bookType, String bookName, String author, String cover,
                          String filePath, long timeStamp, int categoryId, int lessonCount,
                          int readCount, List<MediaItem> mediaList,
                          List<MediaControlState> catalogs, int trialCount, int sourceId) {
        this.bookId = bookId;
        this.bookType = bookType;
        this.bookName = bookName;
        this.author = author;
        this.cover = cover;
        this.filePath = filePath;
        this.timeStamp = timeStamp;
        this.categoryId = categoryId;
        this.lessonCount = lessonCount;
        this.readCount = readCount;
        this.mediaList = mediaList != null ? mediaList : new ArrayList<>();
        this.catalogs = catalogs != null ? catalogs : new ArrayList<>();
        this.trialCount = trialCount;
        this.sourceId = sourceId;
        for (MediaItem item : this.mediaList) {
            itemMap.put(item.id, item);
        }
    }
}
