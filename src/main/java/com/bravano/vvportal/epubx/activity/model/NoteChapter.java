package com.bravano.vvportal.epubx.activity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The notes of one chapter. The notes menu lists chapters in reading order. */
public class NoteChapter implements Comparable<NoteChapter>, Serializable {

    /** From 1. */
    public int chapterIndex;
    public String title;
    public List<NoteRecord> notes = new ArrayList<>();

    public NoteChapter(int chapterIndex, String title) {
        this.chapterIndex = chapterIndex;
        this.title = title;
    }

    @Override
    public int compareTo(NoteChapter other) {
        return Integer.compare(chapterIndex, other.chapterIndex);
    }
}
