package com.bravano.vvportal.event;

/** Posted with the share link once it is known. */
public class ShareUrlEvent {

    public String url;

    public ShareUrlEvent(String url) {
        this.url = url;
    }
}
