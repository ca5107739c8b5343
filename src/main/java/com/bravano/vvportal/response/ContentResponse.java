package com.bravano.vvportal.response;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Payload for one lesson. The no-argument constructor leaves every list and nested object null and
 * state at 1.
 */
public class ContentResponse extends BaseResponse {

    /**
     * A single exercise. kind selects which predicate below is true; a kind other than 1, 3, 4 or
     * 6 makes all four return false.
     */
    public static class Exercise {
        public int kind;
        public String text;
        public int weight;
        public int points;

        public Exercise() {
        }

        public Exercise(int kind, String text, int weight, int points) {
            this.kind = kind;
            this.text = text;
            this.weight = weight;
            this.points = points;
        }

        public boolean isSingleChoice() {
            return kind == 1;
        }

        public boolean isMultipleChoice() {
            return kind == 3;
        }

        public boolean isEssay() {
            return kind == 6;
        }

        public boolean isTrueFalse() {
            return kind == 4;
        }
    }

    public static class Labels {
        public String name;
        public String description;
        public String iconUrl;

        public Labels() {
        }

        public Labels(String name, String description, String iconUrl) {
            this.name = name;
            this.description = description;
            this.iconUrl = iconUrl;
        }
    }

    public static class Segment {
        public int index;
        public int count;
        public long timestamp;

        public Segment() {
        }

        public Segment(int index, int count, long timestamp) {
            this.index = index;
            this.count = count;
            this.timestamp = timestamp;
        }
    }

    /**
     * Serializable so it can pass through Java serialization. Every non-null field type must also
     * be Serializable, which is why MediaSource implements it too.
     */
    public static class MediaFile implements Serializable {
        public String url;
        public MediaSource source;
        public long size;
        public int downloadFlag;
        public int cacheFlag;
        public int lockFlag;
        public String mimeType;
        public int bitrate;

        public MediaFile() {
        }

        public MediaFile(String url, MediaSource source, long size, int downloadFlag, int cacheFlag, int lockFlag, String mimeType, int bitrate) {
            this.url = url;
            this.source = source;
            this.size = size;
            this.downloadFlag = downloadFlag;
            this.cacheFlag = cacheFlag;
            this.lockFlag = lockFlag;
            this.mimeType = mimeType;
            this.bitrate = bitrate;
        }

        /**
         * Each of the three flags counts as set only at exactly 1, so 0, 2 or a negative value all
         * read as not set.
         */
        public boolean isDownloaded() {
            return downloadFlag == 1;
        }

        public boolean isCached() {
            return cacheFlag == 1;
        }

        public boolean isLocked() {
            return lockFlag == 1;
        }

        public static class MediaSource implements Serializable {
            public String name;
            public String path;
            public String hash;

            public MediaSource() {
            }

            public MediaSource(String name, String path, String hash) {
                this.name = name;
                this.path = path;
                this.hash = hash;
            }
        }
    }

    public static class LessonItem {
        public int itemId;
        public String itemName;
        public int itemType;
        public int sequence;
        public int visibility;
        public Availability availability;
        public Size media;
        public Span span;
        public String caption;

        public LessonItem() {
        }

        public LessonItem(int itemId, String itemName, int itemType, int sequence, int visibility, Availability availability, Size media, Span span, String caption) {
            this.itemId = itemId;
            this.itemName = itemName;
            this.itemType = itemType;
            this.sequence = sequence;
            this.visibility = visibility;
            this.availability = availability;
            this.media = media;
            this.span = span;
            this.caption = caption;
        }

        /**
         * Only these four item types count as interactive; any other itemType, including 0 from
         * the default constructor, does not.
         */
        public boolean isInteractive() {
            return itemType == 7 || itemType == 9 || itemType == 11 || itemType == 13;
        }

        /**
         * Only visibility 1 is visible, so a default-constructed item is hidden.
         */
        public boolean isVisible() {
            return visibility == 1;
        }

        public static class Availability {
            public int accessType;
            public long startTime;
            public long endTime;

            public Availability() {
            }

            public Availability(int accessType, long startTime, long endTime) {
                this.accessType = accessType;
                this.startTime = startTime;
                this.endTime = endTime;
            }

            public boolean isLimited() {
                return accessType == 2;
            }

            /**
             * Times are compared as epoch seconds, so startTime and endTime must be stored in
             * seconds, not milliseconds.
             */
            public boolean isActiveNow() {
                long now = System.currentTimeMillis() / 1000L;
                // A negative bound, or a window that ends before it starts, is never active.
                if (startTime < 0 || endTime < 0 || endTime < startTime) return false;
                // Both ends are inclusive: with startTime 100 and endTime 200, a now of 200 still
                // counts.
                return now >= startTime && now <= endTime;
            }
        }

        public static class Size {
            public int width;
            public int height;

            public Size() {
            }

            public Size(int width, int height) {
                this.width = width;
                this.height = height;
            }
        }

        public static class Span {
            public int start;
            public int end;

            public Span() {
            }

            public Span(int start, int end) {
                this.start = start;
                this.end = end;
            }
        }
    }

    public ContentResponse() {
    }

    public int lessonId;
    public int courseId;
    public int orderIndex;
    public int parentId;
    public int pageCount;
    public String title;
    public String summary;
    public int duration;
    public int startTime;
    public String coverUrl;
    public String subtitle;
    public int viewCount;
    public String authorName;
    public int rating;
    public String publisher;
    public int score;
    public int maxScore;
    public int passScore;
    public int attemptCount;
    public int timeLimit;
    public String contentUrl;
    public int resultCode;
    public List<Exercise> exercises;
    /**
     * Defaults to 1 for instances built by the no-argument constructor; the full constructor
     * overwrites it with the given value.
     */
    public int state = 1;
    public String remark;
    public int level;
    public String extraInfo;
    public Labels labels;
    public Segment segment;
    public List<MediaFile> attachments;
    public String digest;
    public int flags;
    public List<LessonItem> lessonItems;
    public int displayMode;
    public int sectionId;

    /**
     * Stores the passed lists and nested objects by reference, so later changes made by the caller
     * show up in this response.
     */
    public ContentResponse(long timestamp, int code, JSONObject json, int lessonId, int courseId, int orderIndex, int parentId, int pageCount, String title, String summary, int duration, int startTime, String coverUrl, String subtitle, int viewCount, String authorName, int rating, String publisher, int score, int maxScore, int passScore, int attemptCount, int timeLimit, String contentUrl, int resultCode, List<Exercise> exercises, int state, String remark, int level, String extraInfo, Labels labels, Segment segment, List<MediaFile> attachments, String digest, int flags, List<LessonItem> lessonItems, int displayMode, int sectionId) {
        super(timestamp, code, json);
        this.sectionId = sectionId;
        this.displayMode = displayMode;
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.orderIndex = orderIndex;
        this.parentId = parentId;
        this.pageCount = pageCount;
        this.title = title;
        this.summary = summary;
        this.duration = duration;
        this.startTime = startTime;
        this.coverUrl = coverUrl;
        this.subtitle = subtitle;
        this.viewCount = viewCount;
        this.authorName = authorName;
        this.rating = rating;
        this.publisher = publisher;
        this.score = score;
        this.maxScore = maxScore;
        this.passScore = passScore;
        this.attemptCount = attemptCount;
        this.timeLimit = timeLimit;
        this.contentUrl = contentUrl;
        this.resultCode = resultCode;
        this.exercises = exercises;
        this.state = state;
        this.remark = remark;
        this.level = level;
        this.extraInfo = extraInfo;
        this.labels = labels;
        this.segment = segment;
        this.attachments = attachments;
        this.digest = digest;
        this.flags = flags;
        this.lessonItems = lessonItems;
    }
}
