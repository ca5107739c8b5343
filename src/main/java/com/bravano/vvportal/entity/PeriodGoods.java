package com.bravano.vvportal.entity;

import com.bravano.vvportal.goods.model.GoodsBuyItem;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A way a book or series is sold: for a period (permanent, a number of days or a date range), as a
 * whole or in parts, with its prices, discount and team buying, and the member's purchases of it.
 * Times are in seconds. A -1 (or null) value means "not given"; PurchaseDao then keeps what is
 * stored.
 */
public class PeriodGoods implements Serializable {

    public int id;
    public int itemId;
    public int itemType;
    /** The use period: 0 permanent, 1 a number of days, 2 a date range. */
    public int status;
    public int days;
    public long startTime;
    public long endTime;
    /** 1 when the goods is on sale. */
    public int isActive;
    public long discountStartTime;
    public long discountEndTime;
    public double discountPrice;
    public double curPrice;
    public double oriPrice;
    /** 1 not bought, 2 bought; Integer.MIN_VALUE when it is still to be read from the buy records. */
    public int buyStatus;
    public boolean enable;
    /** As BookInfo2.chargeType: 4 hides the price. */
    public int charge;
    public int discountStatus;
    public String itemMemo;
    public int itemSource;
    public int itemTrial;
    public int saleChannel;
    public int salePartStatus;
    public int saleWholeStatus;
    public long updateTime;
    /** The use period of a part purchase, as status, days, startTime and endTime are for a whole one. */
    public int partStatus;
    public int partDays;
    public long partStartTime;
    public long partEndTime;
    public double partPrice;
    public double partDiscountPrice;
    public int partDiscountStatus;
    public long partDiscountStartTime;
    public long partDiscountEndTime;
    public List<GoodsBuyItem> buyItems;
    /** The member's purchase as the server reports it: when, and the period bought. */
    public long buyTime;
    public long buyPeriodStart;
    public long buyPeriod;
    public int teamBuyStatus;
    public double teamBuyPrice;
    public int teamBuyTimes;
    public int teamBuyTotal;

    /** Whether a valid purchase exists, and the lesson ids the purchases open (PayFlow). */
    public boolean purchased;
    public Set<String> purchasedPeriods = new HashSet<>();

    public PeriodGoods(int id, int itemId, int itemType, int status, int days, long startTime, long endTime,
                       int isActive, long discountStartTime, long discountEndTime, double discountPrice,
                       double curPrice, double oriPrice, int buyStatus, boolean enable, int charge,
                       int discountStatus, String itemMemo, int itemSource, int itemTrial, int saleChannel,
                       int salePartStatus, int saleWholeStatus, long updateTime, int partStatus, int partDays,
                       long partStartTime, long partEndTime, double partPrice, double partDiscountPrice,
                       int partDiscountStatus, long partDiscountStartTime, long partDiscountEndTime,
                       List<GoodsBuyItem> buyItems, long buyTime, long buyPeriodStart, long buyPeriod,
                       int teamBuyStatus, double teamBuyPrice, int teamBuyTimes, int teamBuyTotal) {
        this.id = id;
        this.itemId = itemId;
        this.itemType = itemType;
        this.status = status;
        this.days = days;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isActive = isActive;
        this.discountStartTime = discountStartTime;
        this.discountEndTime = discountEndTime;
        this.discountPrice = discountPrice;
        this.curPrice = curPrice;
        this.oriPrice = oriPrice;
        this.buyStatus = buyStatus;
        this.enable = enable;
        this.charge = charge;
        this.discountStatus = discountStatus;
        this.itemMemo = itemMemo;
        this.itemSource = itemSource;
        this.itemTrial = itemTrial;
        this.saleChannel = saleChannel;
        this.salePartStatus = salePartStatus;
        this.saleWholeStatus = saleWholeStatus;
        this.updateTime = updateTime;
        this.partStatus = partStatus;
        this.partDays = partDays;
        this.partStartTime = partStartTime;
        this.partEndTime = partEndTime;
        this.partPrice = partPrice;
        this.partDiscountPrice = partDiscountPrice;
        this.partDiscountStatus = partDiscountStatus;
        this.partDiscountStartTime = partDiscountStartTime;
        this.partDiscountEndTime = partDiscountEndTime;
        this.buyItems = buyItems;
        this.buyTime = buyTime;
        this.buyPeriodStart = buyPeriodStart;
        this.buyPeriod = buyPeriod;
        this.teamBuyStatus = teamBuyStatus;
        this.teamBuyPrice = teamBuyPrice;
        this.teamBuyTimes = teamBuyTimes;
        this.teamBuyTotal = teamBuyTotal;
    }

    /**
     * The goods of a purchase record: only its period and the member's purchase are known, every
     * price and sale field stays "not given".
     */
    public PeriodGoods(int id, int itemId, int itemType, int status, int days, long startTime, long endTime,
                       int isActive, long buyTime, long buyPeriodStart, long buyPeriod) {
        this(id, itemId, itemType, status, days, startTime, endTime, isActive, -1, -1, -1, -1, -1,
                Integer.MIN_VALUE, true, -1, -1, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, null, buyTime, buyPeriodStart, buyPeriod, -1, -1, -1, -1);
    }

    /** isSubscribe 1 asks about the part (lesson) period, anything else about the whole one. */
    public boolean isPermanent(int isSubscribe) {
        return (isSubscribe == 1 ? partStatus : status) == 0;
    }

    public boolean isByDays(int isSubscribe) {
        return (isSubscribe == 1 ? partStatus : status) == 1;
    }

    public boolean isByDate(int isSubscribe) {
        return (isSubscribe == 1 ? partStatus : status) == 2;
    }

    public int getDays(int isSubscribe) {
        return isSubscribe == 1 ? partDays : days;
    }

    public long getStartTime(int isSubscribe) {
        return isSubscribe == 1 ? partStartTime : startTime;
    }

    public long getEndTime(int isSubscribe) {
        return isSubscribe == 1 ? partEndTime : endTime;
    }

    public boolean isPriceHidden() {
        return charge == 4;
    }

    /** On sale now. */
    public boolean isAvailable() {
        return isActive == 1;
    }

    /** On sale now at its discount price. */
    public boolean isPreferred() {
        long now = System.currentTimeMillis() / 1000;
        return isAvailable() && discountStatus == 1 && now >= discountStartTime && now <= discountEndTime;
    }
}
