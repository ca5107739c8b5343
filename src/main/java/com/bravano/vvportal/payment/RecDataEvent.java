package com.bravano.vvportal.payment;

/** Posted when an item (id, type) was paid for, so the store reloads. */
public class RecDataEvent {

    public int id;
    public int type;

    public RecDataEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
