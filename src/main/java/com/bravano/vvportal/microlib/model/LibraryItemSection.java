package com.bravano.vvportal.microlib.model;

import java.util.List;

/**
 * One text section of a LibraryItem: type 1 the introduction, 2 the word head, 3 the history.
 * The list is never null; a section the server leaves out is empty.
 */
public class LibraryItemSection {

    public int type;
    public List<String> list;

    public LibraryItemSection(int type, List<String> list) {
        this.type = type;
        this.list = list;
    }
}
