package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

/**
 * A link drawn over a page (LinkView), as the viewer's page views hold it: its item, its layout
 * over the page, and what it does as its page shows, hides, and as the viewer's media pause, stop
 * or resume.
 */
public abstract class BaseLinkView extends RelativeLayout {

    public MediaControlItem item;

    public BaseLinkView(Context context) {
        super(context);
    }

    /** paired: the item is on the right-hand page of a spread. */
    public abstract void bindData(MediaControlItem item, BookActivity activity, PdfBookInfo bookData, boolean paired);

    /** Lays the view over its place on the page, at the book's zoom. */
    public abstract void updateLayout();

    public abstract void onPageShown();

    public abstract void onPageHidden();

    public abstract void onPauseVideo();

    public abstract void onStopVideo();

    public abstract void onDestroyVideo();

    public abstract void onPauseMedia();

    public abstract void onResumeMedia();

    public abstract void onStopMedia();

    /** A file of the page's links arrived (linkLocation of the link, pageIndex of the page). */
    public abstract void onEmbedEvent(int linkLocation, int pageIndex);

    /**
     * The full-screen video hands back the view of the video played on the page: its play state
     * (1 playing, 2 paused), its position in ms, and whether the page's video bar shows.
     */
    public abstract void onEmbedScroll(int playState, int position, boolean showBottomBar);

    public abstract void refreshBlank();

    public abstract void setSelectedStatus(boolean selected);

    /** Whether the screen point falls on the link. */
    public abstract boolean isTouchInside(float x, float y);

    public abstract void setDraggingStatus(boolean dragging);
}
