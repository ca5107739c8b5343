/*
 * Holds one promotion entry for display. It is either a single item built with full book details
 * (mode 1) or a series entry that carries only a timestamp and a price (mode 2). Entries sort
 * newest first through compareTo. formatFields must run before the three text fields are read, and
 * isPurchasable combines the book-type check with the pay-type checks.
 */
package com.bravano.vvportal.promo.model;

import com.bravano.vvportal.bookui.BookTypeUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PromoItem implements Comparable {
    /**
     * Stays null until formatFields runs; timeText and priceText follow the same rule.
     */
    public String dateText;
    public String timeText;
    public String priceText;
    public int id;
    public String title;
    public int kind;
    public String coverUrl;
    public String author;
    public String category;
    public int bookType;
    public int payType;
    public long timestamp;
    public String extra;
    public double price;

    // 1 = single item, 2 = series
    public int mode;

    public PromoItem(int id, String title, int kind, String coverUrl, String author, String category, int bookType, int payType, long timestamp, String extra, double price) {
        this.mode = 1;
        this.id = id;
        this.title = title;
        this.kind = kind;
        this.coverUrl = coverUrl;
        this.author = author;
        this.category = category;
        this.bookType = bookType;
        this.payType = payType;
        this.timestamp = timestamp;
        this.extra = extra;
        this.price = price;
    }

    /**
     * Every field other than mode, timestamp and price keeps its default, so id is 0 and the
     * strings are null.
     */
    public PromoItem(long timestamp, double price) {
        this.mode = 2;
        this.timestamp = timestamp;
        this.price = price;
    }

    /**
     * Negating Long.compare puts larger timestamps first: this at 200 against other at 100 gives
     * 1, negated to -1, so this sorts earlier. Long.compare returns only -1, 0 or 1, so the
     * negation cannot overflow.
     */
    public int compareByTimestamp(PromoItem other) {
        return -Long.compare(this.timestamp, other.timestamp);
    }

    public void formatFields(SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, DecimalFormat format) {
        // The timestamp is multiplied by 1000 because Date takes milliseconds, so the field is
        // treated as seconds; 60 becomes 60000 ms.
        Date date = new Date(timestamp * 1000L);

        this.dateText = dateFormat.format(date);
        this.timeText = timeFormat.format(date);
        this.priceText = format.format(price);
    }
    
    public boolean isSingleMode() {
        return mode == 1;
    }
    
    public boolean isSeriesMode() {
        return mode == 2;
    }

    public boolean isSupportedType() {
        return BookTypeUtil.isBook(bookType);
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a PromoItem throws ClassCastException.
        return compareByTimestamp((PromoItem) o);
    }
    
    public boolean isPurchasable() {
        // True only when the book type passes isBook and the pay type is either paid or limited.
        return isSupportedType() && (BookTypeUtil.isPaidType(payType)
                || BookTypeUtil.isLimitedType(payType));
    }
}
