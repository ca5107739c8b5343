package com.bravano.vvportal.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.fragment.MoreBookFragment;
import com.bravano.vvportal.fragment.SeriesDetailFragment;
import com.bravano.vvportal.fragment.bookstore.StorePageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * From the launcher: a row's item and a row's "more" open their pages over the store, with
 * the data the backend gave, and back returns to the store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreRowsTest {

    private ActivityController<? extends Activity> app;

    /** The store goes away, as it would when closed, so that nothing of it answers the next test. */
    @After
    public void closeStore() {
        app.pause().stop().destroy();
    }

    @Test
    public void rowItemAndMoreOpenTheirPagesAndBackReturns() throws Exception {
        app = AppHost.start();
        BookStoreActivity store = (BookStoreActivity) app.get();
        FragmentManager fm = store.getSupportFragmentManager();
        // laid out at full size, so that every row is on screen
        AppHost.screenshot(store, "store-rows");

        // the journal row's item: its series, with the series' issues
        Steps.openRow(store, "Journals");
        AppHost.idle();
        assertTrue(fm.findFragmentById(R.id.container_book_store) instanceof SeriesDetailFragment);
        assertTrue(AppHost.texts(store).containsAll(Arrays.asList("Little Explorer", "Explorer 3")));
        AppHost.screenshot(store, "store-rows-series");
        Steps.back(store, "");
        AppHost.idle();
        assertEquals(0, fm.getBackStackEntryCount());
        assertTrue(fm.findFragmentById(R.id.container_book_store) instanceof StorePageFragment);

        // the row's "more": the books of the row
        Steps.more(store, "First Readers");
        AppHost.idle();
        assertTrue(fm.findFragmentById(R.id.container_book_store) instanceof MoreBookFragment);
        assertTrue(AppHost.texts(store).containsAll(Arrays.asList("Little Fox", "Counting Stars", "Garden Tales")));
        AppHost.screenshot(store, "store-rows-more");
        Steps.back(store, "");
        AppHost.idle();
        assertEquals(0, fm.getBackStackEntryCount());
        assertTrue(fm.findFragmentById(R.id.container_book_store) instanceof StorePageFragment);
    }
}
