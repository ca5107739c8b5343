package com.bravano.vvportal.viewer.callback;

import com.bravano.vvportal.viewer.pdf.mediacontroll.link.BaseLinkView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Calls from page and link views back to the viewer for link taps, page refreshes and media
 * control.
 */
public interface ViewerCallback {

    void onLinkClicked(BaseLinkView baseLinkView);

    /**
     * A set, so each page is refreshed once even if it is reported more than once.
     */
    void refreshPages(HashSet<Integer> pages);

    void refreshPagesAndChapters(HashSet<Integer> pages, ArrayList<Integer> chapters);

    void hideMediaControls();

    void showMediaControls();

    void pauseMedia();

    void releaseMedia();

    void resumeMedia();

    MediaControlItem getMediaControlItem();

    void setMediaMode(boolean modeShow);

    void stopMedia();
}
