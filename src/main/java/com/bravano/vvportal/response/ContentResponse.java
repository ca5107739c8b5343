/*
 * Carries an app configuration response: the BaseResponse status fields plus flat settings and
 * nested lists of pages, media files and lesson items. Each nested type is a plain public-field
 * holder with an empty and a full constructor. Some of them add predicates that compare one int
 * field with fixed codes. The full constructor forwards timestamp, code and json to BaseResponse
 * and copies each remaining argument into its same-named field.
 */
package com.bravano.vvportal.response;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ContentResponse extends BaseResponse {

    /**
     * A store page of the app config. pageId selects which predicate below is true; a pageId other
     * than 1, 3, 4 or 6 makes all four return false.
     */
    public static class Exercise {
        public int pageId;
        public String pageName;
        public int pageShowType;
        public int displayStyle;

        public Exercise() {
        }

        public Exercise(int pageId, String pageName, int pageShowType, int displayStyle) {
            this.pageId = pageId;
            this.pageName = pageName;
            this.pageShowType = pageShowType;
            this.displayStyle = displayStyle;
        }

        public boolean isRecPage() {
            return pageId == 1;
        }

        public boolean isDisPage() {
            return pageId == 3;
        }

        public boolean isBsPage() {
            return pageId == 6;
        }

        public boolean isPerPage() {
            return pageId == 4;
        }
    }

    /**
     * Three URL strings stored exactly as given; nothing here checks their form.
     */
    public static class Labels {
        public String speedUrl;
        public String shareUrl;
        public String speedOss2Url;

        public Labels() {
        }

        public Labels(String speedUrl, String shareUrl, String speedOss2Url) {
            this.speedUrl = speedUrl;
            this.shareUrl = shareUrl;
            this.speedOss2Url = speedOss2Url;
        }
    }

    /**
     * Three numeric settings; bgDuration is a long, while bgCall and reopen are int.
     */
    public static class Segment {
        public int bgCall;
        public int reopen;
        public long bgDuration;

        public Segment() {
        }

        public Segment(int bgCall, int reopen, long bgDuration) {
            this.bgCall = bgCall;
            this.reopen = reopen;
            this.bgDuration = bgDuration;
        }
    }

    /**
     * Implements Serializable, as does its nested MediaSource, so an instance together with its
     * image can go through Java serialization. The other nested types here do not implement it.
     */
    public static class MediaFile implements Serializable {
        public String linkUrl;
        public MediaSource image;
        public long duration;
        public int skipStatus;
        public int linkStatus;
        public int logoStatus;
        public String logoUrl;
        public int memo;

        public MediaFile() {
        }

        public MediaFile(String linkUrl, MediaSource image, long duration, int skipStatus, int linkStatus, int logoStatus, String logoUrl, int memo) {
            this.linkUrl = linkUrl;
            this.image = image;
            this.duration = duration;
            this.skipStatus = skipStatus;
            this.linkStatus = linkStatus;
            this.logoStatus = logoStatus;
            this.logoUrl = logoUrl;
            this.memo = memo;
        }

        /**
         * Reads skipStatus and is true only when it equals 1; the 0 that the no-argument
         * constructor leaves counts as false.
         */
        public boolean isDownloaded() {
            return skipStatus == 1;
        }

        /**
         * Reads linkStatus and is true only when it equals 1.
         */
        public boolean isCached() {
            return linkStatus == 1;
        }

        /**
         * Reads logoStatus and is true only when it equals 1.
         */
        public boolean isLocked() {
            return logoStatus == 1;
        }

        /**
         * Three alternative image URLs for one media file; it must be Serializable for a MediaFile
         * holding it to serialize.
         */
        public static class MediaSource implements Serializable {
            public String imageUrlFull;
            public String imageUrl;
            public String imageUrlPad;

            public MediaSource() {
            }

            public MediaSource(String imageUrlFull, String imageUrl, String imageUrlPad) {
                this.imageUrlFull = imageUrlFull;
                this.imageUrl = imageUrl;
                this.imageUrlPad = imageUrlPad;
            }
        }
    }

    /**
     * One lesson entry. Its nested Availability, Size and Span objects are null after the
     * no-argument constructor, so callers must check them before dereferencing.
     */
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
         * True only for the four itemType codes 7, 9, 11 and 13; any other value, including 0, is
         * false.
         */
        public boolean isInteractive() {
            return itemType == 7 || itemType == 9 || itemType == 11 || itemType == 13;
        }

        /**
         * Only visibility 1 counts as visible.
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

            /**
             * Only accessType 2 counts as limited; isActiveNow does not consult this flag.
             */
            public boolean isLimited() {
                return accessType == 2;
            }

            /**
             * Compares the current time in whole seconds (milliseconds divided by 1000) against
             * the startTime..endTime window, so both fields must be in epoch seconds. Both ends
             * are inclusive: start 100 and end 200 is active from second 100 through second 200.
             */
            public boolean isActiveNow() {
                long now = System.currentTimeMillis() / 1000L;
                // A negative bound, or an end before the start, makes the window inactive whatever
                // the clock says.
                if (startTime < 0 || endTime < 0 || endTime < startTime) return false;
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

    /**
     * Leaves every field at its Java default except webOpenStatus, which starts at 1, so isOk()
     * stays false until code is set.
     */
    public ContentResponse() {
    }

    public int appId;
    public int appType;
    public int pageShowType;
    public int scanShowState;
    public int msgShowState;
    public String color;
    public String loginCoverUrl;
    public int loginPageState;
    public int displayStyle;
    public String forceUpdateVersion;
    public String suggestUpdateVersion;
    public int updateFlag;
    public String updateUrl;
    public int searchStatus;
    public String searchText;
    public int relOtherAppId;
    public int relOtherPageId;
    public int appChannelStatus;
    public int relOtherCompanyId;
    public int learnReportStatus;
    public String learnReportUrl;
    public int isRecharge;
    /**
     * Store pages as Exercise entries; like the other lists it stays null unless assigned.
     */
    public List<Exercise> pages;
    /**
     * The initializer applies to the no-argument constructor; the full constructor overwrites it
     * with its argument.
     */
    public int webOpenStatus = 1;
    public String appHtmlDomain;
    public int wxAutoRegister;
    public String coinName;
    public Labels config;
    public Segment adTactics;
    /**
     * MediaFile entries, each carrying its own image sources and status flags.
     */
    public List<MediaFile> advertisements;
    public String assignmentUrl;
    public int assignmentStatus;
    /**
     * LessonItem entries; each one's availability window is checked through its nested
     * Availability.
     */
    public List<LessonItem> assignments;
    public int babyStatus;
    public int sendUserTag;

    /**
     * Assignment order differs from parameter order, but each field receives its same-named
     * argument. Timestamp, code and json reach BaseResponse first, because Java runs the super
     * call before the body.
     */
    public ContentResponse(long timestamp, int code, JSONObject json, int appId, int appType, int pageShowType, int scanShowState, int msgShowState, String color, String loginCoverUrl, int loginPageState, int displayStyle, String forceUpdateVersion, String suggestUpdateVersion, int updateFlag, String updateUrl, int searchStatus, String searchText, int relOtherAppId, int relOtherPageId, int appChannelStatus, int relOtherCompanyId, int learnReportStatus, String learnReportUrl, int isRecharge, List<Exercise> pages, int webOpenStatus, String appHtmlDomain, int wxAutoRegister, String coinName, Labels config, Segment adTactics, List<MediaFile> advertisements, String assignmentUrl, int assignmentStatus, List<LessonItem> assignments, int babyStatus, int sendUserTag) {
        super(timestamp, code, json);
        this.sendUserTag = sendUserTag;
        this.babyStatus = babyStatus;
        this.appId = appId;
        this.appType = appType;
        this.pageShowType = pageShowType;
        this.scanShowState = scanShowState;
        this.msgShowState = msgShowState;
        this.color = color;
        this.loginCoverUrl = loginCoverUrl;
        this.loginPageState = loginPageState;
        this.displayStyle = displayStyle;
        this.forceUpdateVersion = forceUpdateVersion;
        this.suggestUpdateVersion = suggestUpdateVersion;
        this.updateFlag = updateFlag;
        this.updateUrl = updateUrl;
        this.searchStatus = searchStatus;
        this.searchText = searchText;
        this.relOtherAppId = relOtherAppId;
        this.relOtherPageId = relOtherPageId;
        this.appChannelStatus = appChannelStatus;
        this.relOtherCompanyId = relOtherCompanyId;
        this.learnReportStatus = learnReportStatus;
        this.learnReportUrl = learnReportUrl;
        this.isRecharge = isRecharge;
        this.pages = pages;
        this.webOpenStatus = webOpenStatus;
        this.appHtmlDomain = appHtmlDomain;
        this.wxAutoRegister = wxAutoRegister;
        this.coinName = coinName;
        this.config = config;
        this.adTactics = adTactics;
        this.advertisements = advertisements;
        this.assignmentUrl = assignmentUrl;
        this.assignmentStatus = assignmentStatus;
        this.assignments = assignments;
    }
}
