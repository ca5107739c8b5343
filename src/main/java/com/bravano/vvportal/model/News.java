package com.bravano.vvportal.model;

import java.io.Serializable;

/** A web item (news, article or service page) of a series. */
public class News implements Serializable {

    /** The web_url id. */
    public int webUrlId;
    public int seriesId;
    public String title;
    public String summary;
    public int order;
    public int serviceType;
    public int serviceId;
    /** web_news_type: how the item opens (see isNewsType). */
    public int type;
    public int itemType;
    public int extend;
    public String url;
    public String imageUrl;
    /** Whether the member has subscribed to the service the item belongs to. */
    public boolean subscribed;
    /** Where the item comes from (web_from). */
    public String source;
    public int upCount;
    /** Times in milliseconds; the _str forms as the server wrote them. */
    public long startTime;
    public String startTimeStr;
    public long endTime;
    public String endTimeStr;
    public int showTitle;
    public int showPraise;
    public int showComment;
    public int showShare;
    public int imagePosition;
    public int commentCount;
    public int shareCount;
    public String journalImgUrl;
    public long createTime;
    /** The book the item belongs to, -1 for none. */
    public int bookId;
    /** The background music. */
    public String bgmUrl;
    public String bgmName;
    public String bgmTime;
    public int showRead;
    public int showSource;
    public int showTime;
    public int readCount;
    /**
     * The member's read record of the item, as PageInfo keeps it: which item, where and how long it
     * was read, and its state (-1 and 6 keep no record). ResponseParser saves it with the item.
     */
    public int itemId;
    public int position;
    public int duration;
    public int state;

    public News(int webUrlId, int seriesId, String title, String summary, int order, int serviceType,
                int serviceId, int type, int itemType, int extend, String url, String imageUrl,
                boolean subscribed, String source, int upCount, long startTime, String startTimeStr,
                long endTime, String endTimeStr, int showTitle, int showPraise, int showComment,
                int showShare, int imagePosition, int commentCount, int shareCount, String journalImgUrl,
                long createTime, int bookId, String bgmUrl, String bgmName, String bgmTime, int showRead,
                int showSource, int showTime, int readCount) {
        this.webUrlId = webUrlId;
        this.seriesId = seriesId;
        this.title = title;
        this.summary = summary;
        this.order = order;
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.type = type;
        this.itemType = itemType;
        this.extend = extend;
        this.url = url;
        this.imageUrl = imageUrl;
        this.subscribed = subscribed;
        this.source = source;
        this.upCount = upCount;
        this.startTime = startTime;
        this.startTimeStr = startTimeStr;
        this.endTime = endTime;
        this.endTimeStr = endTimeStr;
        this.showTitle = showTitle;
        this.showPraise = showPraise;
        this.showComment = showComment;
        this.showShare = showShare;
        this.imagePosition = imagePosition;
        this.commentCount = commentCount;
        this.shareCount = shareCount;
        this.journalImgUrl = journalImgUrl;
        this.createTime = createTime;
        this.bookId = bookId;
        this.bgmUrl = bgmUrl;
        this.bgmName = bgmName;
        this.bgmTime = bgmTime;
        this.showRead = showRead;
        this.showSource = showSource;
        this.showTime = showTime;
        this.readCount = readCount;
    }

    /** A news item opens its own news page (web_news_url); other items open their access url. */
    public static boolean isNewsType(int type) {
        return type == 2;
    }
}
