package com.bravano.vvportal.statistic.model;

/** A row of first_wake_sleep_app: the app's first start or stop, with the version it ran. */
public class FirstWakeSleepRecord extends StatisticRecord {

    /** open_or_close, exported as "OC". */
    public int operation;
    /** old_version, exported as "OV". */
    public String operationVersion;

    public FirstWakeSleepRecord(String userAction, int userID, long addDate, int operation,
                                String operationVersion) {
        super(userAction, userID, addDate);
        this.operation = operation;
        this.operationVersion = operationVersion;
    }
}
