package com.bravano.vvportal.event;

/** Posted with the outcome of a promotion request. */
public class ResultEvent {

    public boolean success;

    public ResultEvent(boolean success) {
        this.success = success;
    }
}
