package com.bravano.vvportal.event;

/** Posted when the share link could not be had. */
public class ShareUrlFailEvent {

    public int code;

    public ShareUrlFailEvent(int code) {
        this.code = code;
    }
}
