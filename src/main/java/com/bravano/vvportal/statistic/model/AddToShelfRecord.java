package com.bravano.vvportal.statistic.model;

/** A row of add_to_shelf: an item added to the bookshelf. */
public class AddToShelfRecord extends TargetRecord {

    public AddToShelfRecord(String userAction, int userID, long addDate, int tableCode,
                            int targetID, int type) {
        super(userAction, userID, addDate, tableCode, targetID, type);
    }
}
