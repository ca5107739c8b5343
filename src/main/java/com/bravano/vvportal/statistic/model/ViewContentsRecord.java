package com.bravano.vvportal.statistic.model;

/**
 * A row of viewContents: an entry of a course's contents that was opened. Every column is TEXT.
 * The catalogue entry is catelog_id, its content is content_id of content_type, and the section
 * inside it is sub_content_id of sub_content_type.
 */
public class ViewContentsRecord extends StatisticRecord {

    public String tableCode;
    public String targetID;
    /** target_type_id, exported as "TT". */
    public String type;
    /** content_type, exported as "CT". */
    public String catalogType;
    /** content_id, exported as "CAI". */
    public String contentID;
    /** sub_content_type, exported as "ST". */
    public String sectionType;
    /** sub_content_id, exported as "SCI". */
    public String sectionID;
    /** catelog_id, exported as "CI". */
    public String catalogID;

    public ViewContentsRecord(String userAction, int userID, long addDate, String tableCode,
                              String targetID, String type, String catalogType, String contentID,
                              String sectionType, String sectionID, String catalogID) {
        super(userAction, userID, addDate);
        this.tableCode = tableCode;
        this.targetID = targetID;
        this.type = type;
        this.catalogType = catalogType;
        this.contentID = contentID;
        this.sectionType = sectionType;
        this.sectionID = sectionID;
        this.catalogID = catalogID;
    }
}
