package com.bravano.vvportal.microlib.model;

/**
 * How a LibraryItem shows one of its sections, from "mix_conf": position is the section it
 * belongs to (1 introduction, 2 word head, 3 history).
 */
public class LibraryItemConfig {

    public int type;
    public int style;
    public int position;

    public LibraryItemConfig(int type, int style, int position) {
        this.type = type;
        this.style = style;
        this.position = position;
    }
}
