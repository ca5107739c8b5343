package com.bravano.vvportal.statistic.model;

/**
 * One row of a statistic.db event table, as StatisticDao reads it for export. StatsFileManager
 * writes these three fields into every record: userAction as "OI", userID as "UI" and addDate as
 * "AT".
 */
public class StatisticRecord {

    /** The row's open_app_id. */
    public String userAction;
    /** The row's user_id. */
    public int userID;
    /** The row's action_time. */
    public long addDate;

    public StatisticRecord(String userAction, int userID, long addDate) {
        this.userAction = userAction;
        this.userID = userID;
        this.addDate = addDate;
    }
}
