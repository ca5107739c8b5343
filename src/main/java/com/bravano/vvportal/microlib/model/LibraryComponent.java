/*
 * Holds one component's fields as the constructor receives them, with no behaviour of its own.
 */
package com.bravano.vvportal.microlib.model;

/**
 * A component of a micro-library channel ("comp"), such as a search box. The four texts of
 * "name_conf" (name, desc, content, tag) are empty strings when the server gives none.
 */
public class LibraryComponent {

    public int id;
    public String identify;
    public String name;
    public String comment;
    public String placeHolder;
    public int type;
    public int searchType;
    public String searchScope;
    public String searchConfig;
    /**
     * The two times are long, while every id and order here is an int.
     */
    public long createTime;
    public long updateTime;
    public int libraryId;
    public int companyId;
    public int channelId;
    public int groupId;
    public int order;
    public String cover;
    public String gradeName;
    public String patternDesc;
    public String historyMark;
    public String trend;

    /**
     * Parameters come in the same order as the fields. Several Strings and several ints sit next
     * to each other, such as name, comment and placeHolder, so a call that swaps two of them still
     * compiles and silently fills the wrong fields.
     */
    public LibraryComponent(int id, String identify, String name, String comment, String placeHolder, int type,
                            int searchType, String searchScope, String searchConfig, long createTime,
                            long updateTime, int libraryId, int companyId, int channelId, int groupId,
                            int order, String cover, String gradeName, String patternDesc,
                            String historyMark, String trend) {
        // Each value is stored as given, with no null check or default applied here.
        this.id = id;
        this.identify = identify;
        this.name = name;
        this.comment = comment;
        this.placeHolder = placeHolder;
        this.type = type;
        this.searchType = searchType;
        this.searchScope = searchScope;
        this.searchConfig = searchConfig;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.libraryId = libraryId;
        this.companyId = companyId;
        this.channelId = channelId;
        this.groupId = groupId;
        this.order = order;
        this.cover = cover;
        this.gradeName = gradeName;
        this.patternDesc = patternDesc;
        this.historyMark = historyMark;
        this.trend = trend;
    }
}
