package com.bravano.vvportal.statistic.model;

/** A row of click_link: a link on a page that was tapped. */
public class ClickLinkRecord extends BookEventRecord {

    /** action_link_id, exported as "AL". */
    public int url;

    public ClickLinkRecord(String userAction, int userID, long addDate, int tableCode, int bookID,
                           long parentID, int pageNum, int url) {
        super(userAction, userID, addDate, tableCode, bookID, parentID, pageNum);
        this.url = url;
    }
}
