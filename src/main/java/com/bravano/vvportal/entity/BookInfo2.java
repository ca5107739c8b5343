package com.bravano.vvportal.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** What a book and a series have in common: the item that is sold, shelved and downloaded. */
public class BookInfo2 implements Serializable {

    public int id;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public String shortName;
    /** The book type of a book, the series type of a series. */
    public int type;
    public String cover;
    public String author;
    public String intro;
    /** The current price and the original (base) price. */
    public double price;
    public double basePrice;
    /** 1 free, 2 free once logged in, 3 paid, 4 price hidden. */
    public int chargeType;
    public long updateTime;
    public String shareUrl;

    /** The period goods the item is sold as, and what the member has bought of them. */
    public ArrayList<PeriodGoods> periodGoodsList = new ArrayList<>();
    public boolean purchased;
    /** The id of the period goods the item was bought with, among periodGoodsList. */
    public int goodsId;
    public Set<String> purchasedPeriods = new HashSet<>();
    /** A book of a series that the member bought as a whole. */
    public boolean existBuySeries;
    /** The number of parts bought, shown in the purchase list. */
    public int buyCount;
    /** A book that may be read on trial. */
    public boolean tryout;
    /** Bought lessons of a course wait for its detail to be loaded again. */
    public boolean needsRefresh;

    /** Reading state: 0 not started, 1 finished, 2 opened, 3 read through, 4 reading. */
    public int readStatus;
    /** The percentage read. */
    public int readProgress;

    /** Download state, as the shelf shows it. */
    public int downloadStatus;
    public int downloadProgress;
    public boolean downloaded;
}
