package com.bravano.vvportal.statistic.model;

/** A row of open_close_book: a book opened or closed at a page. */
public class OpenCloseBookRecord extends BookEventRecord {

    /** is_purchase, exported as "IP". */
    public int innerType;
    /** open_or_close, exported as "OO". */
    public int operation;

    public OpenCloseBookRecord(String userAction, int userID, long addDate, int tableCode,
                               int bookID, long parentID, int pageNum, int innerType,
                               int operation) {
        super(userAction, userID, addDate, tableCode, bookID, parentID, pageNum);
        this.innerType = innerType;
        this.operation = operation;
    }
}
