package com.bravano.vvportal.entity;

import java.io.Serializable;

/** A field a company adds to its books' detail pages; value is the book's own value of it. */
public class BookCustomField implements Serializable {

    public int companyId;
    public int fieldType;
    /** The label shown. */
    public String name;
    /** The key of the value in book_custom_field_value. */
    public String key;
    public int order;
    public int isSystem;
    public String value;

    public BookCustomField(int companyId, int fieldType, String name, String key, int order, int isSystem) {
        this.companyId = companyId;
        this.fieldType = fieldType;
        this.name = name;
        this.key = key;
        this.order = order;
        this.isSystem = isSystem;
    }
}
