/*
 * Drives the store activity from its start through book detail, bookshelf, search and the personal
 * centre, and reads each result from the views of the page on top and, for the shelf, from the
 * main database. Pages are stacked as children of the store's container, so top() reads only the
 * last child, walking it depth-first and keeping its visible, non-empty texts in screen order.
 * openDetail reaches a book through search rather than the store rows. onShelf checks the current
 * member's shelf row, opening and closing the database around the query.
 */
package com.bravano.vvportal.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.ApiWorker;
import com.bravano.vvportal.data.dao.BookShelfDao;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Book detail, bookshelf, search and personal centre, each from the start against the backend. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    @Test
    public void j4DetailShowsTheBookAndPutsItOnTheShelf() throws Exception {
        Activity store = AppHost.start().get();
        openDetail(store, "Counting Stars");
        List<String> page = top(store);
        assertTrue(page.toString(), page.containsAll(List.of("Counting Stars", "¥6.00", "Trial: the first 2", "Buy", "Add to bookshelf",
                "Numbers from one to ten, one page each.")));

        Steps.tapTop(store, "Add to bookshelf");
        AppHost.idle();
        assertTrue(top(store).contains("On the bookshelf"));
        // The detail's button is expected to store the book for the current member as item 2 of
        // type 1, the ids this check uses for Counting Stars.
        assertEquals(1, onShelf(2, 1));
    }

    @Test
    public void j5ShelfShowsItsBooksAndDeletesOne() throws Exception {
        Activity store = AppHost.start().get();
        openDetail(store, "The Little Fox");
        Steps.tapTop(store, "Add to bookshelf");
        AppHost.idle();
        // The first back leaves the detail and the second the search results, so the shelf opens
        // from the store.
        Steps.back(store, "");
        Steps.back(store, "");
        AppHost.idle();
        Steps.shelf(store, "");
        AppHost.idle();
        // The shelf shows a book's short name.
        assertTrue(top(store).toString(), top(store).contains("Little Fox"));

        Steps.delete(store, "Little Fox");
        AppHost.idle();
        assertTrue(top(store).contains("Nothing on the bookshelf yet"));
        assertEquals(0, onShelf(1, 1));
    }

    @Test
    public void j6SearchFindsABookThatOpensItsDetail() throws Exception {
        Activity store = AppHost.start().get();
        Steps.searchBooks(store, "fox");
        AppHost.idle();
        List<String> page = top(store);
        assertTrue(page.toString(), page.containsAll(List.of("1 found", "The Little Fox", "stars", "plants")));

        Steps.tapTop(store, "The Little Fox");
        AppHost.idle();
        assertTrue(top(store).contains("A picture book about a fox who finds a friend."));
    }

    @Test
    public void j9PersonalCentreShowsMessagesAndPurchases() throws Exception {
        Activity store = AppHost.start().get();
        // The member activates a code for How Plants Grow, so the server has a purchase for it.
        ApiWorker.activateAsync("VVP-ACT-0001", VVPApplication.instance.user.id, 6, 1,
                VVPApplication.instance.company.id, VVPApplication.instance.company.identifier, "book-6", null);
        AppHost.idle();
        Steps.personal(store, "");
        AppHost.idle();
        Steps.tapTop(store, "Messages");
        AppHost.idle();
        assertTrue(top(store).contains("Welcome\nWelcome to the store."));

        Steps.back(store, "");
        AppHost.idle();
        Steps.tapTop(store, "Purchases");
        AppHost.idle();
        // Matched by prefix, because the text after "Bought on " is not fixed by this test.
        assertTrue(top(store).toString(), top(store).stream().anyMatch(t -> t.startsWith("How Plants Grow\nBought on ")));
    }

    /**
     * Opens the book's detail as a found book: the store's rows may not show their books yet when a
     * test starts, the server's search always finds them.
     */
    static void openDetail(Activity store, String name) throws Exception {
        Steps.searchBooks(store, name);
        AppHost.idle();
        ViewGroup results = store.findViewById(R.id.ll_search_results);
        // Every child whose text equals the name exactly is clicked; the loop does not stop at the
        // first match, and a name with no exact match clicks nothing.
        for (int i = 0; i < results.getChildCount(); i++) {
            if (name.contentEquals(((TextView) results.getChildAt(i)).getText())) {
                results.getChildAt(i).performClick();
            }
        }
        AppHost.idle();
    }

    /** Whether the item is on the current member's shelf (1) or not (0). */
    static int onShelf(int id, int type) {
        try {
            // The query runs on a fresh open, and the finally block closes the database even if
            // the query throws.
            return BookShelfDao.getInstance().getShelfItemExists(DbConnectionManager.getInstance().openDatabase(), id, type,
                    VVPApplication.instance.user.id);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /** The texts of the page on top of the store, in screen order. */
    static List<String> top(Activity store) {
        ViewGroup container = store.findViewById(R.id.container_book_store);
        List<String> texts = new ArrayList<>();
        // The last child is the page opened most recently; earlier pages stay beneath it in the
        // container.
        collect(container.getChildAt(container.getChildCount() - 1), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with all of its children, so hidden pages
        // and rows add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels do not appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
