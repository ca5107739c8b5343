package com.bravano.vvportal.loading.event;

/**
 * Tells the loading screen of a book how its first pages stand: finished true when the download
 * has done what it can for now (the pages are there, or it failed), false while it still works on
 * them. ViewerLoadingActivity then looks at the pages on disk.
 */
public class LoadingEvent {

    public final boolean finished;
    public final int bookId;

    public LoadingEvent(boolean finished, int bookId) {
        this.finished = finished;
        this.bookId = bookId;
    }
}
