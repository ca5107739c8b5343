package com.bravano.vvportal.epubx.activity.bean;

import java.io.Serializable;

/**
 * A mark the reader sets in an EPUB book: a note's text, or "epubx_book_mark" for a bookmark, at a
 * place in a chapter. The page it is on is saved with it.
 */
public class EpubMarkItem implements Serializable {

    public String content;
    public int chapterIndex;
    /** The place within the chapter, from 0 to 1. */
    public float progress;
    /** In seconds. */
    public int time;
}
