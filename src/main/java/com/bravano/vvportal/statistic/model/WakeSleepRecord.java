package com.bravano.vvportal.statistic.model;

/** A row of wake_sleep_app: the app brought to the front or sent to the back. */
public class WakeSleepRecord extends StatisticRecord {

    /** open_or_close, exported as "OO". */
    public int operation;

    public WakeSleepRecord(String userAction, int userID, long addDate, int operation) {
        super(userAction, userID, addDate);
        this.operation = operation;
    }
}
