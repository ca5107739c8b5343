package com.bravano.vvportal.epubx.activity.state;

import com.bravano.vvportal.epubx.activity.model.EpubNote;
import com.bravano.vvportal.epubx.activity.model.NoteChapter;
import com.bravano.vvportal.epubx.activity.model.TocEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the reader knows of the open book, handed to the menus: the contents, the trial limit, the
 * marks and notes, and the page on screen. The menus change notes and set notesChanged; the reader
 * saves them when the menu closes.
 */
public class EpubReadState implements Serializable {

    public boolean tocLoaded;
    public ArrayList<TocEntry> tocList = new ArrayList<>();
    /** Set while the book is read on trial: chapters past maxReadablePage are locked. */
    public boolean pageLimited;
    /** The last chapter that may be read on trial, from 1. */
    public int maxReadablePage;
    public ArrayList<EpubNote> notes = new ArrayList<>();
    /** The page on screen, from 0. */
    public int currentPageIndex;
    public List<NoteChapter> noteChapters = new ArrayList<>();
    public boolean notesChanged;
}
