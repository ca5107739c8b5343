package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;

/** One note: the text it is set on, the reader's own words, when it was written, and its anchor. */
public class NoteRecord implements Serializable {

    public String autoNote;
    public String userNote;
    public String noteTime;
    /** Names the note in its chapter; the engine marks the text under this id. */
    public String anchor;

    public NoteRecord(String autoNote, String userNote, String noteTime, String anchor) {
        this.autoNote = autoNote;
        this.userNote = userNote;
        this.noteTime = noteTime;
        this.anchor = anchor;
    }
}
