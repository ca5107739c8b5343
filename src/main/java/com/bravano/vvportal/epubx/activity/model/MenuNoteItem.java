package com.bravano.vvportal.epubx.activity.model;

/** A row of the notes menu: a note and its chapter. The title is set only on a chapter's first row. */
public class MenuNoteItem {

    public int chapterIndex;
    public String chapterTitle;
    public NoteRecord note;

    public MenuNoteItem(int chapterIndex, String chapterTitle, NoteRecord note) {
        this.chapterIndex = chapterIndex;
        this.chapterTitle = chapterTitle;
        this.note = note;
    }
}
