package com.bravano.vvportal.statistic.model;

/** A row of bookmark: a bookmark set or removed on a page. */
public class BookmarkRecord extends BookEventRecord {

    /** action_status, exported as "AS". */
    public int innerType;

    public BookmarkRecord(String userAction, int userID, long addDate, int tableCode, int bookID,
                          long parentID, int pageNum, int innerType) {
        super(userAction, userID, addDate, tableCode, bookID, parentID, pageNum);
        this.innerType = innerType;
    }
}
