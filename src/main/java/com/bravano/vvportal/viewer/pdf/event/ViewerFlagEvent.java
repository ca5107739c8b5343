package com.bravano.vvportal.viewer.pdf.event;

/** Posted when the left/right viewer's pages start (true) or stop (false) moving under the finger. */
public class ViewerFlagEvent {

    public final boolean scrolling;

    public ViewerFlagEvent(boolean scrolling) {
        this.scrolling = scrolling;
    }
}
