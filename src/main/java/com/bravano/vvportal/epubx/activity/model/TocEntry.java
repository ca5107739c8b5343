package com.bravano.vvportal.epubx.activity.model;

import com.bravano.vvportal.epubx.activity.bean.EpubCatalogItem;

/** An entry of the contents menu, made from the engine's EpubToc by EpubReaderHost.loadToc. */
public class TocEntry extends EpubCatalogItem {

    public int parentId;
    public int playOrder;
    /** The chapter the entry opens, from 1 (the engine's chapter number). */
    public int page;
    /** The place in the chapter; empty for the chapter's start. */
    public String anchor;
    /** 0 for a top entry; the menu indents levels 1 and 2. */
    public int level;

    public TocEntry(int parentId, int playOrder, int page, String title, String anchor, int level) {
        this.parentId = parentId;
        this.playOrder = playOrder;
        this.page = page;
        this.title = title;
        this.anchor = anchor;
        this.level = level;
    }
}
