package com.bravano.vvportal.entity;

import java.io.Serializable;

/** The style of a micro-library page: its theme colour. */
public class PageStyle implements Serializable {

    public int pageId;
    public String themeColor;

    public PageStyle(int pageId, String themeColor) {
        this.pageId = pageId;
        this.themeColor = themeColor;
    }
}
