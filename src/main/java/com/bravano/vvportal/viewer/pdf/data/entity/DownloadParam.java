package com.bravano.vvportal.viewer.pdf.data.entity;

import com.bravano.vvportal.multimedia.video.model.CachedVideo;

import java.util.Objects;

/**
 * One download task: a file of a book to fetch, as the download queue keeps it and viewer.db's
 * download_task table stores it (BookDbWriter). The type says what the file is for (BookTypeUtil's
 * TASK_ constants and PdfDownloadThread). BookDbWriter.getPdfMedia makes one for each media file
 * of a book's lessons.
 */
public class DownloadParam {

    /** The task's row in download_task; 0 for a task that is not stored. */
    public long taskId;
    public int type;
    public int bookId;
    public int bookType;
    public int userId;
    /** The file's path on the server. */
    public String name;
    /** The page the task is for, from 1; 0 for a task of the whole book. */
    public int page;
    public int pageCount;
    /** The item state a type 8 task reports (DownloadManager.notifyState). */
    public int extra;
    /** The lesson (item) whose file this is. */
    public int itemId;
    /** The range of pages the task belongs to; tasks are queued range by range. */
    public int rangeId;
    /** The lesson whose media file this is; 0 for page tasks (MediaItem.isReady). */
    public int mediaId;
    public int displayWidth;
    public int displayHeight;
    /** The cloud video id of a video task (types 26 and 27). */
    public String vid;
    /** The encoding a video task fetches (VideoItem.getKey). */
    public String transcodeKey;
    /** The downloaded copy of a video task, once it is there. */
    public CachedVideo video;

    public DownloadParam() {
    }

    public DownloadParam(int bookId, int mediaId, String name) {
        this.bookId = bookId;
        this.mediaId = mediaId;
        this.itemId = mediaId;
        this.name = name;
    }

    /** The item this task fetches a file of, as the item notices name it. */
    public String getKey() {
        return bookId + "_" + itemId + "_" + type;
    }

    public void attachVideo(CachedVideo video) {
        this.video = video;
    }

    /** Two tasks are the same when they fetch the same file of the same item for the same page. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadParam)) {
            return false;
        }
        DownloadParam other = (DownloadParam) o;
        return bookId == other.bookId && type == other.type && page == other.page && itemId == other.itemId
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bookId, type, page, itemId, name);
    }
}
