package com.bravano.vvportal.statistic.model;

/** A row of click_video: the video of a page that was played. */
public class ClickVideoRecord extends BookEventRecord {

    /** action_mp3_mov_id, exported as "AMI". */
    public int linkID;
    /** book_item_type, exported as "IT". */
    public int innerType;

    public ClickVideoRecord(String userAction, int userID, long addDate, int tableCode, int bookID,
                            long parentID, int pageNum, int linkID, int innerType) {
        super(userAction, userID, addDate, tableCode, bookID, parentID, pageNum);
        this.linkID = linkID;
        this.innerType = innerType;
    }
}
