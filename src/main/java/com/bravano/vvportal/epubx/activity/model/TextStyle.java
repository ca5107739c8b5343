package com.bravano.vvportal.epubx.activity.model;

/**
 * How a chapter's text is set: the font size in pixels, the line height in ems, and the page its
 * columns fill (0 for the engine's own page size). PageRenderer counts pages with the same numbers,
 * so the pages it counts are the pages the view shows.
 */
public class TextStyle {

    public int fontSize;
    public float lineHeight;
    public int pageWidth;
    public int pageHeight;

    public TextStyle(int fontSize, float lineHeight) {
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
    }

    public TextStyle(int fontSize, float lineHeight, int pageWidth, int pageHeight) {
        this(fontSize, lineHeight);
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }
}
