package com.bravano.vvportal.microlib.model;

import java.util.List;

/**
 * One entry of a micro-library (a word, a term, a record). Its three text sections (introduction,
 * word head, history) come with the layout configs that "mix_conf" gives for them.
 */
public class LibraryItem {

    public int id;
    public String identify;
    public int number;
    public String title;
    public String description;
    public int libraryId;
    public int sublibraryId;
    public int online;
    public int deleted;
    public long createdTime;
    public long updateTime;
    public int companyId;
    public int groupId;
    public int relType;
    public int relOrder;
    public int businessType;
    /** The item's extend-field contents; null until they are loaded. */
    public List<ExtendFieldContent> contents;
    public LibraryItemSection introduction;
    public LibraryItemConfig introductionConfig;
    public LibraryItemSection wordHead;
    public LibraryItemConfig wordHeadConfig;
    public LibraryItemSection history;
    public LibraryItemConfig historyConfig;
    /** The title and description with the search terms coloured; null when not searched. */
    public CharSequence titleSpan;
    public CharSequence descriptionSpan;
    /** 1 when the current user has the item in the favourites, else 0. */
    public int collected;

    public LibraryItem(int id, String identify, int number, String title, String description,
                       int libraryId, int sublibraryId, int online, int deleted,
                       long createdTime, long updateTime, int companyId, int groupId,
                       int relType, int relOrder, int businessType, List<ExtendFieldContent> contents,
                       LibraryItemSection introduction, LibraryItemConfig introductionConfig,
                       LibraryItemSection wordHead, LibraryItemConfig wordHeadConfig,
                       LibraryItemSection history, LibraryItemConfig historyConfig) {
        this.id = id;
        this.identify = identify;
        this.number = number;
        this.title = title;
        this.description = description;
        this.libraryId = libraryId;
        this.sublibraryId = sublibraryId;
        this.online = online;
        this.deleted = deleted;
        this.createdTime = createdTime;
        this.updateTime = updateTime;
        this.companyId = companyId;
        this.groupId = groupId;
        this.relType = relType;
        this.relOrder = relOrder;
        this.businessType = businessType;
        this.contents = contents;
        this.introduction = introduction;
        this.introductionConfig = introductionConfig;
        this.wordHead = wordHead;
        this.wordHeadConfig = wordHeadConfig;
        this.history = history;
        this.historyConfig = historyConfig;
    }
}
