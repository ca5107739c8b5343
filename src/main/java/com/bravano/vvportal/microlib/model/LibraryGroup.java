package com.bravano.vvportal.microlib.model;

import java.util.List;

/**
 * A group of a micro-library: a titled set of items that a channel shows. The fields hold the
 * server's "group_*" keys.
 */
public class LibraryGroup {

    public int groupId;
    /** The group's identifier ("group_identify"); a micro-library channel keeps its groups' codes. */
    public String code;
    public int sublibId;
    public String groupName;
    public String groupDescription;
    public int groupOnline;
    public int groupDeleted;
    public long createdTime;
    public long updateTime;
    public int groupFilterType;
    public String groupParam;
    public String groupCover;
    public String groupPadXCover;
    public String groupPadYCover;
    public int companyId;
    public int subChannelId;
    public int groupOrder;
    /** The business cover, title and description are null when the server leaves them out. */
    public String businessCover;
    public String businessTitle;
    public String businessDesc;
    /** Null when the group came without its items, which is not the same as no items. */
    public List<LibraryItem> itemList;

    public LibraryGroup(int groupId, String code, int sublibId, String groupName, String groupDescription,
                        int groupOnline, int groupDeleted, long createdTime, long updateTime,
                        int groupFilterType, String groupParam, String groupCover, String groupPadXCover,
                        String groupPadYCover, int companyId, int subChannelId, int groupOrder,
                        String businessCover, String businessTitle, String businessDesc,
                        List<LibraryItem> itemList) {
        this.groupId = groupId;
        this.code = code;
        this.sublibId = sublibId;
        this.groupName = groupName;
        this.groupDescription = groupDescription;
        this.groupOnline = groupOnline;
        this.groupDeleted = groupDeleted;
        this.createdTime = createdTime;
        this.updateTime = updateTime;
        this.groupFilterType = groupFilterType;
        this.groupParam = groupParam;
        this.groupCover = groupCover;
        this.groupPadXCover = groupPadXCover;
        this.groupPadYCover = groupPadYCover;
        this.companyId = companyId;
        this.subChannelId = subChannelId;
        this.groupOrder = groupOrder;
        this.businessCover = businessCover;
        this.businessTitle = businessTitle;
        this.businessDesc = businessDesc;
        this.itemList = itemList;
    }
}
