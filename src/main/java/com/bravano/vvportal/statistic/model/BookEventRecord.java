package com.bravano.vvportal.statistic.model;

/**
 * An event inside an open book: the company (target_company_id, "TC"), the book ("BI"), the
 * reading session (book_view_serial_no, "BV") and the page.
 */
public class BookEventRecord extends StatisticRecord {

    public int tableCode;
    public int bookID;
    /** The book_view_serial_no of the reading session. */
    public long parentID;
    public int pageNum;

    public BookEventRecord(String userAction, int userID, long addDate, int tableCode, int bookID,
                           long parentID, int pageNum) {
        super(userAction, userID, addDate);
        this.tableCode = tableCode;
        this.bookID = bookID;
        this.parentID = parentID;
        this.pageNum = pageNum;
    }
}
