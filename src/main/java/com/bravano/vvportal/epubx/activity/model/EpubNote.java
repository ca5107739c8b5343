package com.bravano.vvportal.epubx.activity.model;

import com.bravano.vvportal.epubx.activity.bean.EpubMarkItem;

/** A mark as the reader keeps it while the book is open: the mark and the page it was set on. */
public class EpubNote extends EpubMarkItem {

    /** The page of the whole book, from 0. */
    public int pageIndex;
}
