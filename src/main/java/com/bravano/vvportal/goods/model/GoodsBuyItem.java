package com.bravano.vvportal.goods.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One purchase of a period goods by the member: when it was bought, the period it runs for, a
 * whole or a part (lessons) purchase, and the team-buying state it was made under.
 */
public class GoodsBuyItem implements Serializable {

    /** Times in seconds. */
    public long time;
    public long startTime;
    public long expirationTime;
    /** 1 the whole item, 2 a part of it (the lessons in lessonId). */
    public int partWholeStatus;
    /** The lesson ids of a part purchase, joined with commas. */
    public String lessonId;
    public int teamBuyStatus;
    public int teamStatus;
    public double teamBuyPrice;
    public int teamBuyTimes;
    public int teamBuyTotal;
    public long teamBuyEnd;
    public int teamBuyId;
    public int teamBuyCount;
    public double itemBuyPrice;
    public int buyAppId;
    /** Every purchase record counts as bought; valid says whether its period runs now. */
    public boolean bought = true;
    /** The lesson ids this purchase opens. */
    public List<String> periodIds;
    private final boolean valid;

    public GoodsBuyItem(long time, long startTime, long expirationTime, int partWholeStatus, String lessonId,
                        boolean valid, int teamBuyStatus, int teamStatus, double teamBuyPrice, int teamBuyTimes,
                        int teamBuyTotal, long teamBuyEnd, int teamBuyId, int teamBuyCount, double itemBuyPrice,
                        int buyAppId) {
        this.time = time;
        this.startTime = startTime;
        this.expirationTime = expirationTime;
        this.partWholeStatus = partWholeStatus;
        this.lessonId = lessonId;
        this.valid = valid;
        this.teamBuyStatus = teamBuyStatus;
        this.teamStatus = teamStatus;
        this.teamBuyPrice = teamBuyPrice;
        this.teamBuyTimes = teamBuyTimes;
        this.teamBuyTotal = teamBuyTotal;
        this.teamBuyEnd = teamBuyEnd;
        this.teamBuyId = teamBuyId;
        this.teamBuyCount = teamBuyCount;
        this.itemBuyPrice = itemBuyPrice;
        this.buyAppId = buyAppId;
        periodIds = new ArrayList<>();
        if (!TextUtils.isEmpty(lessonId)) {
            Collections.addAll(periodIds, lessonId.split(","));
        }
    }

    /** Whether the purchase's period runs now (PayFlow.isWithinValidPeriod at load time). */
    public boolean isValid() {
        return valid;
    }
}
