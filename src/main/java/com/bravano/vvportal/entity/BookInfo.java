package com.bravano.vvportal.entity;

import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/** A book. */
public class BookInfo extends BookInfo2 {

    public String copyright;
    /** The number of pages. */
    public int totalCount;
    /** 1 when the book is open to readers. */
    public int open;
    public int validPeriod;
    public long discountStart;
    public long discountEnd;
    public double discountPrice;
    /** The pages or lessons that may be read on trial. */
    public int trialCount;
    /** The width to height ratio of the cover. */
    public float coverRatio;
    public int viewType;
    public String simpleIntro;
    /** The lessons of a course or column book. */
    public List<MediaItem> mediaItems;
    /** Whether a column book is complete, -1 when not known. */
    public int columnIsOver = -1;
    /** 1 when the detail page is shown. */
    public int displayDetail;
    /** The number of columns of a column book, -1 when not known. */
    public int columnCount = -1;
    public int baseSaleNum;
    public int saleNum;
    public long listLastUpdateTime;

    /** The first period goods that can be bought now, or null. */
    public PeriodGoods periodGoods;
    public BookTrialInfo trialInfo;
    public int categoryId;
    public int pageWidth;
    public int pageHeight;
    /** Where the book's file lies, for the types that have one. */
    public String filePath;
    /** The issues of a periodical or the books of a collection, when the server lists them. */
    public ArrayList<BookInfo> childList = new ArrayList<>();

    public BookInfo() {
    }

    public BookInfo(int id, String identifier, int companyId, String companyIdentifier, String name, String author,
                    String copyright, int chargeType, String cover, double price, double basePrice, String intro,
                    int totalCount, int open, int validPeriod, int readStatus, long updateTime, long discountStart,
                    long discountEnd, double discountPrice, int trialCount, int type, float coverRatio, int viewType,
                    ArrayList<PeriodGoods> periodGoodsList, boolean purchased, String shortName, String simpleIntro,
                    List<MediaItem> mediaItems, int columnIsOver, int displayDetail, int columnCount,
                    int baseSaleNum, int saleNum, long listLastUpdateTime) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.author = author;
        this.copyright = copyright;
        this.chargeType = chargeType;
        this.cover = cover;
        this.price = price;
        this.basePrice = basePrice;
        this.intro = intro;
        this.totalCount = totalCount;
        this.open = open;
        this.validPeriod = validPeriod;
        this.readStatus = readStatus;
        this.updateTime = updateTime;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;
        this.trialCount = trialCount;
        this.type = type;
        this.coverRatio = coverRatio;
        this.viewType = viewType;
        this.periodGoodsList = periodGoodsList;
        this.purchased = purchased;
        this.shortName = shortName;
        this.simpleIntro = simpleIntro;
        this.mediaItems = mediaItems;
        this.columnIsOver = columnIsOver;
        this.displayDetail = displayDetail;
        this.columnCount = columnCount;
        this.baseSaleNum = baseSaleNum;
        this.saleNum = saleNum;
        this.listLastUpdateTime = listLastUpdateTime;
    }

    public boolean isPeriodical() {
        return BookTypeUtil.isMagazineBook(type);
    }

    public boolean isCollection() {
        return BookTypeUtil.isColumn(type);
    }

    public boolean isFree() {
        return BookTypeUtil.isFree(chargeType);
    }

    /** A column book whose last column has come out. */
    public boolean isCompleted() {
        return columnIsOver == 1;
    }

    /** A column book that still gets new columns. */
    public boolean isUpdating() {
        return columnIsOver == 0;
    }
}
