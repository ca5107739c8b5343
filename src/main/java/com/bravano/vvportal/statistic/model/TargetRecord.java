package com.bravano.vvportal.statistic.model;

/**
 * An event on a book, series or course as a whole: target_company_id ("TC"), target_id ("TI")
 * and target_type_id ("TT").
 */
public class TargetRecord extends StatisticRecord {

    public int tableCode;
    public int targetID;
    public int type;

    public TargetRecord(String userAction, int userID, long addDate, int tableCode, int targetID,
                        int type) {
        super(userAction, userID, addDate);
        this.tableCode = tableCode;
        this.targetID = targetID;
        this.type = type;
    }
}
