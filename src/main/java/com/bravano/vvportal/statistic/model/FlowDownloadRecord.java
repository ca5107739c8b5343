package com.bravano.vvportal.statistic.model;

/** The bytes downloaded for one book, user and log type, summed over flow_download's rows. */
public class FlowDownloadRecord extends StatisticRecord {

    public int tableCode;
    public int bookID;
    /** book_item_type, exported as "IT". */
    public int innerType;
    /** flow_log_type, exported as "ET". */
    public int extType;
    /** The summed book_file_size, exported as "SZ". */
    public long dataSize;

    public FlowDownloadRecord(String userAction, int userID, long addDate, int tableCode,
                              int bookID, int innerType, int extType, long dataSize) {
        super(userAction, userID, addDate);
        this.tableCode = tableCode;
        this.bookID = bookID;
        this.innerType = innerType;
        this.extType = extType;
        this.dataSize = dataSize;
    }
}
