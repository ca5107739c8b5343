package com.bravano.vvportal.epubx.event;

/** Asks for a note to be deleted: its row in the notes menu (-1 when none), anchor and chapter. */
public class DeleteNoteEvent {

    private final int position;
    private final String anchor;
    private final int chapterIndex;

    public DeleteNoteEvent(int position, String anchor, int chapterIndex) {
        this.position = position;
        this.anchor = anchor;
        this.chapterIndex = chapterIndex;
    }

    public int getPosition() {
        return position;
    }

    public String getAnchor() {
        return anchor;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
