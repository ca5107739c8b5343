/*
 * Holds one category of a store channel and the sub-categories under it as a serializable value.
 * The constructor copies every argument into the field of the same name, and nothing is checked or
 * defaulted.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.bean.CategoryItem;

import java.io.Serializable;
import java.util.ArrayList;

/** A category of a store channel, with its sub-categories. */
public class Category implements Serializable {

    public int id;
    /** The app the category belongs to. */
    public int type;
    public String appIdentifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public int bookCount;
    /**
     * The constructor stores the caller's list reference rather than a copy, so later changes to
     * that list show here. It stays null when null is passed.
     */
    public ArrayList<CategoryItem> children;
    public int order;
    public int openBookCount;
    /** The cover shared by the categories of a channel. */
    public String cover;
    public int channelId;

    /**
     * Arguments follow field order, so id comes first and channelId last. Keep that order in mind
     * when adding a field.
     */
    public Category(int id, int type, String appIdentifier, int companyId, String companyIdentifier,
                    String name, int bookCount, ArrayList<CategoryItem> children, int order,
                    int openBookCount, String cover, int channelId) {
        this.id = id;
        this.type = type;
        this.appIdentifier = appIdentifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.bookCount = bookCount;
        this.children = children;
        this.order = order;
        this.openBookCount = openBookCount;
        this.cover = cover;
        this.channelId = channelId;
    }
}
