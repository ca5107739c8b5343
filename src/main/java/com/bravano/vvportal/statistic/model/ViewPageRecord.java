package com.bravano.vvportal.statistic.model;

/** A row of view_page: a page that was read. */
public class ViewPageRecord extends BookEventRecord {

    /** is_purchase, exported as "IP". */
    public int innerType;

    public ViewPageRecord(String userAction, int userID, long addDate, int tableCode, int bookID,
                          long parentID, int innerType, int pageNum) {
        super(userAction, userID, addDate, tableCode, bookID, parentID, pageNum);
        this.innerType = innerType;
    }
}
