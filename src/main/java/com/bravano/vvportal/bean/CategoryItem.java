/*
 * Holds one sub-category's values as public fields, set once by the constructor; being
 * Serializable, a CategoryItem can pass whole through Java serialization, for instance into a
 * Bundle.
 */
package com.bravano.vvportal.bean;

import java.io.Serializable;

/** A sub-category of a store category. */
public class CategoryItem implements Serializable {

    public int categoryId;
    public int companyId;
    public String companyIdentifier;
    public int appId;
    public String appIdentifier;
    public int channelId;
    public String name;
    public int bookCount;
    public int order;
    public int openBookCount;
    public int type;

    /**
     * Each argument goes to the field of the same name with no checks, so a null name or any
     * number is kept as given.
     */
    public CategoryItem(int categoryId, int companyId, String companyIdentifier, int appId,
                        String appIdentifier, int channelId, String name, int bookCount, int order,
                        int openBookCount, int type) {
        this.categoryId = categoryId;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.appId = appId;
        this.appIdentifier = appIdentifier;
        this.channelId = channelId;
        this.name = name;
        this.bookCount = bookCount;
        this.order = order;
        this.openBookCount = openBookCount;
        this.type = type;
    }
}
