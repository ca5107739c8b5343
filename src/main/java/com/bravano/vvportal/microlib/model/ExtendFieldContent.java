package com.bravano.vvportal.microlib.model;

/**
 * The content of one extend field of a library item ("item_contents"), as HTML; ownerId is the
 * item's id.
 */
public class ExtendFieldContent {

    public int ownerId;
    public int contentId;
    public int fieldId;
    public int fieldType;
    public String contentHtml;
    public String fieldName;

    public ExtendFieldContent(int ownerId, int contentId, int fieldId, int fieldType, String contentHtml,
                              String fieldName) {
        this.ownerId = ownerId;
        this.contentId = contentId;
        this.fieldId = fieldId;
        this.fieldType = fieldType;
        this.contentHtml = contentHtml;
        this.fieldName = fieldName;
    }
}
