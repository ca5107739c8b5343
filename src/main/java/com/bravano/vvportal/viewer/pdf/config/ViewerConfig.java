package com.bravano.vvportal.viewer.pdf.config;

/** Timings of the viewer. */
public final class ViewerConfig {

    /** How long a link's overlay stays shown or hidden while it blinks, in ms. */
    public static final long BLINK_INTERVAL = 400;

    private ViewerConfig() {
    }
}
