package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * A purchase of the member: the item bought (a book or series), the period goods it was bought as,
 * the period it runs for and its team-buying state. Records order by purchase time, earliest first.
 */
public class BuyRecord implements Serializable, Comparable<BuyRecord> {

    public int id;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    /** The company of the app the item was bought in. */
    public int buyCompanyId;
    /** The item type: book or series. */
    public int type;
    public int memberId;
    /** The type of the book (or of the series' books). */
    public int goodsType;
    public String name;
    public double price;
    public String cover;
    public String author;
    public String categoryName;
    public int buyCount;
    /** The item, as loaded from the local tables; null for a record just parsed. */
    public BookInfo2 book;
    /** Times in seconds. */
    public long time;
    public long startTime;
    public long expirationTime;
    public PeriodGoods periodGoods;
    /** Whether the purchase's period runs now. */
    public boolean inTime;
    public int buyAppId;
    public String lessonId;
    public int partWholeStatus;
    public double itemBuyPrice;
    public int teamBuyStatus;
    public int teamStatus;
    public double teamBuyPrice;
    public int teamBuyTimes;
    public int teamBuyTotal;
    public long teamBuyEnd;
    public int teamBuyId;
    public int teamBuyCount;
    /** The purchases of one period goods form a group in the purchase list. */
    public String groupId;

    public BuyRecord(int id, String identifier, int companyId, String companyIdentifier, int buyCompanyId, int type,
                     int memberId, int goodsType, String name, double price, String cover, String author,
                     String categoryName, int buyCount, BookInfo2 book, long time, long startTime,
                     long expirationTime, PeriodGoods periodGoods, boolean inTime, int buyAppId, String lessonId,
                     int partWholeStatus, double itemBuyPrice, int teamBuyStatus, int teamStatus,
                     double teamBuyPrice, int teamBuyTimes, int teamBuyTotal, long teamBuyEnd, int teamBuyId,
                     int teamBuyCount) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.buyCompanyId = buyCompanyId;
        this.type = type;
        this.memberId = memberId;
        this.goodsType = goodsType;
        this.name = name;
        this.price = price;
        this.cover = cover;
        this.author = author;
        this.categoryName = categoryName;
        this.buyCount = buyCount;
        this.book = book;
        this.time = time;
        this.startTime = startTime;
        this.expirationTime = expirationTime;
        this.periodGoods = periodGoods;
        this.inTime = inTime;
        this.buyAppId = buyAppId;
        this.lessonId = lessonId;
        this.partWholeStatus = partWholeStatus;
        this.itemBuyPrice = itemBuyPrice;
        this.teamBuyStatus = teamBuyStatus;
        this.teamStatus = teamStatus;
        this.teamBuyPrice = teamBuyPrice;
        this.teamBuyTimes = teamBuyTimes;
        this.teamBuyTotal = teamBuyTotal;
        this.teamBuyEnd = teamBuyEnd;
        this.teamBuyId = teamBuyId;
        this.teamBuyCount = teamBuyCount;
    }

    /** A purchase made by team buying (buy_team_buying_status 1). */
    public static boolean isLocked(int teamBuyStatus) {
        return teamBuyStatus == 1;
    }

    /** The team of a team-buying purchase is complete (buy_team_status 1). */
    public static boolean isBound(int teamStatus) {
        return teamStatus == 1;
    }

    @Override
    public int compareTo(BuyRecord other) {
        return Long.compare(time, other.time);
    }

    /** The same item bought at the same time under the same goods is one record. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BuyRecord)) return false;
        BuyRecord r = (BuyRecord) o;
        int goodsId = periodGoods == null ? 0 : periodGoods.id;
        int otherGoodsId = r.periodGoods == null ? 0 : r.periodGoods.id;
        return id == r.id && type == r.type && time == r.time && goodsId == otherGoodsId;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * id + type) + Long.hashCode(time);
    }
}
