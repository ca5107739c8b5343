/*
 * Holds one book's trial terms as a serializable value: the book and its kind and type, the limits
 * on searches and items, and how long and between which times the trial runs. The constructor
 * copies each argument unchanged into the field of the same name.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

/** How a book may be tried: limits on searches and items, and the trial period. */
public class BookTrialInfo implements Serializable {

    public int bookId;
    public int kind;
    public int type;
    public int searchLimitCnt;
    public int itemLimitCnt;
    public String identifier;
    public int tryUseType;
    public int tryUseTime;
    /** In seconds. */
    public long tryUseStart;
    public long tryUseEnd;

    /**
     * Arguments come in field order. Nothing is checked, so a limit of zero or an end before the
     * start is kept as given.
     */
    public BookTrialInfo(int bookId, int kind, int type, int searchLimitCnt, int itemLimitCnt,
                         String identifier, int tryUseType, int tryUseTime, long tryUseStart,
                         long tryUseEnd) {
        this.bookId = bookId;
        this.kind = kind;
        this.type = type;
        this.searchLimitCnt = searchLimitCnt;
        this.itemLimitCnt = itemLimitCnt;
        this.identifier = identifier;
        this.tryUseType = tryUseType;
        this.tryUseTime = tryUseTime;
        this.tryUseStart = tryUseStart;
        this.tryUseEnd = tryUseEnd;
    }
}
