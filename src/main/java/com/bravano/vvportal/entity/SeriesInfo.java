package com.bravano.vvportal.entity;

import com.bravano.vvportal.model.News;

import java.util.ArrayList;
import java.util.HashMap;

/** A series of books. */
public class SeriesInfo extends BookInfo2 {

    public String thumb;
    /** 1 when the series is on sale. */
    public int sellStatus;
    public String url;
    public String channelCover;
    /** The number of books as the server gives it ("book_all"). */
    public String bookCount;
    public ArrayList<BookInfo> books = new ArrayList<>();
    /** The ids of the series' books, as strings. */
    public ArrayList<String> bookIds = new ArrayList<>();
    /** Book id to its position in books. */
    public HashMap<Integer, Integer> bookIndexMap;
    /** Books added to the series since it was put on the shelf. */
    public int itemAddBookCount;
    /** The page that shows the series' new content. */
    public int pageId;
    public ArrayList<News> newsList = new ArrayList<>();
    public int appId;
    /** The type of the series' books. */
    public int goodsType;
    /** The first period goods that can be bought now, or null. */
    public PeriodGoods validPeriodGoods;
    /** The covers shown for the series, joined with commas and as a list. */
    public String coverUrls;
    public ArrayList<String> coverUrlList = new ArrayList<>();
    /** 1 for a series shown on a secondary page. */
    public int secondaryStatus;

    public SeriesInfo() {
    }

    public SeriesInfo(int id, String identifier, int companyId, String companyIdentifier, String name, int type,
                      String cover, String thumb, int sellStatus, double price, double basePrice, String url,
                      String channelCover, String bookCount, ArrayList<BookInfo> books, int itemAddBookCount,
                      HashMap<Integer, Integer> bookIndexMap, int readStatus, int readProgress, long updateTime,
                      String intro, int pageId, ArrayList<News> newsList, ArrayList<PeriodGoods> periodGoodsList,
                      Boolean purchased, String shortName, int appId, int goodsType) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.type = type;
        this.cover = cover;
        this.thumb = thumb;
        this.sellStatus = sellStatus;
        this.price = price;
        this.basePrice = basePrice;
        this.url = url;
        this.channelCover = channelCover;
        this.bookCount = bookCount;
        this.books = books;
        this.itemAddBookCount = itemAddBookCount;
        this.bookIndexMap = bookIndexMap;
        this.readStatus = readStatus;
        this.readProgress = readProgress;
        this.updateTime = updateTime;
        this.intro = intro;
        this.pageId = pageId;
        this.newsList = newsList;
        this.periodGoodsList = periodGoodsList;
        this.purchased = purchased;
        this.shortName = shortName;
        this.appId = appId;
        this.goodsType = goodsType;
        for (BookInfo book : books) {
            bookIds.add(String.valueOf(book.id));
        }
    }
}
