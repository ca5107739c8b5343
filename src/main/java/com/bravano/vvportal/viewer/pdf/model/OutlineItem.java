package com.bravano.vvportal.viewer.pdf.model;

import java.io.Serializable;

/** An entry of a book's contents: its title, the page it starts at and its depth (0 at the top). */
public class OutlineItem implements Serializable {

    public String title;
    public int page;
    public int level;

    public OutlineItem(String title, int page, int level) {
        this.title = title;
        this.page = page;
        this.level = level;
    }
}
