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

    /** A tap on a page: the toolbars show or hide. */
    void onPageTap();

    void onPageLongPress();

    /** A finger touched a page. */
    void onPageTouch();

    /** A sideways swipe over the up/down viewer. */
    void onPageSwipe();

    /** Whether the page on screen is marked, for the bookmark button. */
    void setBookmarkState(boolean marked);

    /** The left/right viewer built its pages anew. */
    void onAdapterReset();

    /** The page on screen was set, for the page number. */
    void refreshPageInfo();

    /** Another page is on screen now. */
    void onPageChanged();
}
