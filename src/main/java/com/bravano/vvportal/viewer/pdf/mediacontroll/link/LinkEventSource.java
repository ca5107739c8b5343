package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;

/**
 * What a video played on a page (PdfVideoOverlay) tells its host, the viewer: its zoom button, its
 * play, and its centre play button.
 */
public final class LinkEventSource {

    private LinkEventSource() {
    }

    public interface LinkEventListener {
        void onMediaZoom(MediaControlItem item);

        void onMediaPlay(MediaControlItem item);

        void onCenterPlayClick(MediaControlItem item);
    }
}
