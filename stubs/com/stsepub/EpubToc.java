/*
 * Stand-in for the EPUB SDK's contents entry (com.stsepub.EpubToc), a plain data class. The
 * project's own epubx.engine.BookEngine fills it from the book's NCX or nav document.
 */
package com.stsepub;

public class EpubToc {

    /** The entry's title as the hexadecimal text of its UTF-8 bytes; null when it has none. */
    public String m_szText;
    /** Its place in the contents, from 1. */
    public int m_nPlayOrder;
    /** The chapter it opens: its place in the book's reading order, from 1. */
    public int m_nChapter;
    /** The place in the chapter it points at (the part after '#'); empty for the chapter's start. */
    public String m_szAnchor;
    /** Its depth in the contents: 0 for a top entry. */
    public int m_nLevel;
}
