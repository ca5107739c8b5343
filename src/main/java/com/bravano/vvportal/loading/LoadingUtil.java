package com.bravano.vvportal.loading;

import com.bravano.vvportal.loading.event.LoadingEvent;

import org.greenrobot.eventbus.EventBus;

/** How the download side drives the loading screen of a book (ViewerLoadingActivity). */
public final class LoadingUtil {

    private LoadingUtil() {
    }

    /** The book's first pages are being fetched: its loading screen keeps showing. */
    public static void show(int bookId) {
        EventBus.getDefault().post(new LoadingEvent(false, bookId));
    }
}
