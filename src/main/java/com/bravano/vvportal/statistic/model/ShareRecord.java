package com.bravano.vvportal.statistic.model;

/** A row of share: a page that was shared. */
public class ShareRecord extends BookEventRecord {

    /** share_id, exported as "SI". */
    public int innerType;

    public ShareRecord(String userAction, int userID, long addDate, int tableCode, int bookID,
                       long parentID, int pageNum, int innerType) {
        super(userAction, userID, addDate, tableCode, bookID, parentID, pageNum);
        this.innerType = innerType;
    }
}
