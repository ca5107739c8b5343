package com.bravano.vvportal.microlib;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * From the launcher: Nature Library opens with the backend's pages and the first page's rows;
 * its second page lists the kinds, a group its items, an item its contents; a search lists the
 * items whose titles hold the word.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroLibTest {

    private Activity library;

    /** The library stops listening, as it would when closed, so that it answers nothing of the next test. */
    @After
    public void closeLibrary() {
        if (library != null) {
            EventBus.getDefault().unregister(library);
        }
    }

    @Test
    public void libraryShowsItsPagesGroupsItemsAndSearch() throws Exception {
        library = open(AppHost.start().get());
        assertShows(library, "Explore", "By kind", "Garden and wood", "Birds", "Trees");

        Steps.tap(library, "By kind");
        assertShows(library, "Animals: Birds, Frogs", "Plants: Trees", "Fresh water", "Rivers and ponds");
        Steps.tap(library, "Rivers and ponds");
        assertShows(library, "Life in fresh water.", "Kingfisher", "Common Frog");
        Steps.tap(library, "Kingfisher");
        assertShows(library, "Not in your favourites", "Where it lives", "By slow rivers.");

        Steps.back(library, "");
        Steps.back(library, "");
        Steps.type(library, "owl");
        Steps.tap(library, "Search");
        assertShows(library, "2 found", "Barn Owl", "Tawny Owl");
        Steps.back(library, "");
        Steps.type(library, "zebra");
        Steps.tap(library, "Search");
        assertShows(library, "0 found");
    }

    /** Opens Nature Library as a user does: found by the store's search, read from its detail page. */
    static Activity open(Activity store) throws Exception {
        Steps.searchBooks(store, "Nature");
        AppHost.idle();
        Steps.tapTop(store, "Nature Library");
        AppHost.idle();
        return Steps.open(store, "Read");
    }

    /** The texts come on screen: the answers are parsed on RxJava's threads, which AppHost does not watch. */
    static void assertShows(Activity activity, String... texts) throws Exception {
        AppHost.waitFor(() -> AppHost.texts(activity).containsAll(List.of(texts)));
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).containsAll(List.of(texts)));
    }
}
