package com.bravano.vvportal.event;

/** Posted when an item was saved; position is the list position the caller gave. */
public class ItemEvent {

    public int position;

    public ItemEvent(int position) {
        this.position = position;
    }
}
