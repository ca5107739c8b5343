package com.bravano.vvportal.multimedia.model;

import com.bravano.vvportal.multimedia.video.model.CachedVideo;

import java.util.Collections;
import java.util.List;

/**
 * One lesson of a media, column or course book: an audio, a video, a web page or a link to a sub
 * book. The parser builds it from a lesson object, viewer.db keeps it in the lesson table, and the
 * player, the lists and the viewer read it.
 */
public class MediaItem {

    /** media_provider_id of lessons whose videos are served by the cloud video service. */
    public static final int PROVIDER_CLOUD_VIDEO = 2;

    /** The lesson types the app can show; other types are left out when parsing. */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_LAST = 12;

    /** sortOrder of lessons that go after all others. */
    public static final int ORDER_LAST = 9999;

    public int id;
    public int bookId;
    /** lesson_type: 2 audio, 3 video, 12 a lesson that opens without playing. */
    public int type;
    /** Order of the unit (order_num) the lesson belongs to. */
    public int unitIndex;
    public String name;
    /** The file's path under the media base URL. */
    public String fileUrl;
    public String subtitleUrl;
    /** has_subtitle: 1 when the lesson has subtitles. */
    public int subtitleFlag;
    /** In milliseconds. */
    public int playTime;
    /** In bytes. */
    public long size;
    /** Bytes of the file already stored on the device. */
    public long localSize;
    /** 4 for a plain audio file of the book's own server. */
    public int resourceState;
    /** 0 not started, 1 started; the lists also use 2, 3 and 5. */
    public int state;
    /** Percent watched or listened. */
    public int progress;
    public int width;
    public int height;
    /** media_provider_id of the book: tells cloud videos from plain files. */
    public int unityType;
    /** The cloud video id (vid); empty for plain files. */
    public String mediaId;
    public String videoTimeStamp;
    /** The downloaded copy, when the lesson can play offline. */
    public CachedVideo offlineInfo;
    public String imageUrl;
    /** In seconds. */
    public long createTime;
    public int webId;
    public int webServiceId;
    public int webServiceType;
    public String webTitle;
    public String webUrl;
    public int year;
    /** Zero-based, as Calendar.MONTH. */
    public int month;
    /** The book a lesson stands for; -1 for a lesson of its own. */
    public int subBookId;
    public String bookIdentifier;
    /** Order of the lesson within its unit or folder. */
    public int lessonIndex;
    public String remark;
    /** The order the lesson is shown in; trial access counts by it. */
    public int index;
    /** Lessons sort by this first; ORDER_LAST puts extra lessons behind the others. */
    public int sortOrder;

    public MediaItem(int id, int bookId, int type, int unitIndex, String name, String fileUrl,
                     String subtitleUrl, int subtitleFlag, int playTime, long size, long localSize,
                     int resourceState, int state, int progress, int width, int height,
                     int unityType, String mediaId, String videoTimeStamp, CachedVideo offlineInfo,
                     String imageUrl, long createTime, int webId, int webServiceId,
                     int webServiceType, String webTitle, String webUrl, int year, int month,
                     int subBookId, String bookIdentifier, int lessonIndex, String remark,
                     int index) {
        this.id = id;
        this.bookId = bookId;
        this.type = type;
        this.unitIndex = unitIndex;
        this.name = name;
        this.fileUrl = fileUrl;
        this.subtitleUrl = subtitleUrl;
        this.subtitleFlag = subtitleFlag;
        this.playTime = playTime;
        this.size = size;
        this.localSize = localSize;
        this.resourceState = resourceState;
        this.state = state;
        this.progress = progress;
        this.width = width;
        this.height = height;
        this.unityType = unityType;
        this.mediaId = mediaId;
        this.videoTimeStamp = videoTimeStamp;
        this.offlineInfo = offlineInfo;
        this.imageUrl = imageUrl;
        this.createTime = createTime;
        this.webId = webId;
        this.webServiceId = webServiceId;
        this.webServiceType = webServiceType;
        this.webTitle = webTitle;
        this.webUrl = webUrl;
        this.year = year;
        this.month = month;
        this.subBookId = subBookId;
        this.bookIdentifier = bookIdentifier;
        this.lessonIndex = lessonIndex;
        this.remark = remark;
        this.index = index;
    }

    /** A lesson type the app cannot show, including a missing one (-1). */
    public static boolean isUnsupportedType(int lessonType) {
        return lessonType < TYPE_FIRST || lessonType > TYPE_LAST;
    }

    public static boolean isCloudVideo(int unityType) {
        return unityType == PROVIDER_CLOUD_VIDEO;
    }

    /**
     * A download task whose media id is set downloads a lesson's media; page tasks carry none.
     */
    public static boolean isReady(int mediaId) {
        return mediaId > 0;
    }

    /**
     * Sorts in place by sortOrder, then unit, then lesson within the unit; reverse turns the whole
     * order round. The sort is stable, so lessons equal in all three keep the server's order.
     * Lessons of every book type sort alike.
     */
    public static void sortLessons(List<MediaItem> lessons, int bookType, boolean reverse) {
        if (lessons == null) {
            return;
        }
        Collections.sort(lessons, MediaItem::compareOrder);
        if (reverse) {
            Collections.reverse(lessons);
        }
    }

    private static int compareOrder(MediaItem a, MediaItem b) {
        if (a.sortOrder != b.sortOrder) {
            return Integer.compare(a.sortOrder, b.sortOrder);
        }
        if (a.unitIndex != b.unitIndex) {
            return Integer.compare(a.unitIndex, b.unitIndex);
        }
        return Integer.compare(a.lessonIndex, b.lessonIndex);
    }

    /** A lesson that stands for a whole sub book rather than a file of its folder. */
    public boolean isStandalone() {
        return subBookId > 0;
    }
}
