package com.bravano.vvportal.statistic.model;

/** A row of browse_detail: a detail page that was viewed. */
public class BrowseDetailRecord extends TargetRecord {

    public BrowseDetailRecord(String userAction, int userID, long addDate, int tableCode,
                              int targetID, int type) {
        super(userAction, userID, addDate, tableCode, targetID, type);
    }
}
