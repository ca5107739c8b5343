/*
 * Robolectric tests that drive the store activity through AppHost and Steps, then check the texts
 * on screen and the rows in the local databases. Each test starts the app with AppHost.start() and
 * calls AppHost.idle() after every step, so queued UI and async work finishes before the next
 * check. The helpers stateOf, activate, purchases and history are shared by the tests. The
 * database helpers close every connection they open in a finally block, so a failing query cannot
 * leave the pool open for the next step.
 */
package com.bravano.vvportal.detail;

import static com.bravano.vvportal.detail.DetailJobsTest.onShelf;
import static com.bravano.vvportal.detail.DetailJobsTest.openDetail;
import static com.bravano.vvportal.detail.DetailJobsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.ApiWorker;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.util.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rules under the detail, the bookshelf and search: shelf sync and delete, access by charge type, search history. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

    @Test
    public void shelfSyncsPurchasesFromTheCloudAndDeletesASeriesWithItsBooks() throws Exception {
        Activity store = AppHost.start().get();
        // A purchase made on the server (an activation), whose record this device then loses.
        activate("VVP-ACT-0001", 6);
        // The delete has no where clause, so every buy_record row goes and the purchase is known
        // only on the server.
        try {
            DbConnectionManager.getInstance().openDatabase().delete("buy_record", null, null);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
        // Opens series 1's detail straight into the store's container rather than tapping through
        // the store.
        FragmentNavigator.addSeriesDetailFragment(((FragmentActivity) store).getSupportFragmentManager(), 1, "series-1", 0,
                "bravano", "First Readers", R.id.container_book_store, null, null, null);
        AppHost.idle();
        Steps.tapTop(store, "Add to bookshelf");
        AppHost.idle();
        Steps.back(store, "");
        AppHost.idle();
        // After adding the series, this adds the single book; the two backs return to the store.
        openDetail(store, "Counting Stars");
        Steps.tapTop(store, "Add to bookshelf");
        AppHost.idle();
        Steps.back(store, "");
        Steps.back(store, "");
        AppHost.idle();

        Steps.shelf(store, "");
        AppHost.idle();
        // The activation put its book on the shelf too.
        assertTrue(top(store).containsAll(List.of("First Readers", "Counting Stars", "Plants")));
        // The buy_record rows were deleted before the shelf opened, yet one grouped purchase is
        // found, so opening the shelf brought it back from the server.
        assertEquals(1, purchases().size());

        // The series goes with its books that are on the shelf.
        Steps.delete(store, "First Readers");
        AppHost.idle();
        // Only the part after the "Read recently" heading is compared. For example, [..., "Read
        // recently", "Plants"] gives ["Plants"].
        assertEquals(List.of("Plants"), top(store).subList(top(store).indexOf("Read recently") + 1, top(store).size()));
        assertEquals(0, onShelf(1, 2));
        assertEquals(0, onShelf(2, 1));
    }

    @Test
    public void theDetailOpensOnlyWhatTheChargeTypeAllows() throws Exception {
        Activity store = AppHost.start().get();
        // Free: read.
        assertEquals(List.of("Free", "Read"), stateOf(store, "The Little Fox"));
        Steps.tapTop(store, "Read");
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later null check
        // sees only activities started after this one.
        Intent started = shadowOf(store).getNextStartedActivity();
        assertEquals(ViewerLoadingActivity.class.getName(), started.getComponent().getClassName());
        // Free to members: a guest may try its first part and must log in to read it.
        List<String> members = stateOf(store, "Garden Tales");
        assertTrue(members.toString(), members.containsAll(List.of("Trial: the first 2", "Log in to read")));
        // Paid: its trial part is told; it is offered for sale, and not opened before it is bought.
        assertTrue(stateOf(store, "Counting Stars").containsAll(List.of("¥6.00", "Trial: the first 2", "Buy")));
        // Buy must open the FRAG_PAY dialog and start no activity. The dialog is dismissed so that
        // the next stateOf works on the detail screen.
        Steps.tapTop(store, "Buy");
        AppHost.idle();
        assertNotNull(((FragmentActivity) store).getSupportFragmentManager().findFragmentByTag("FRAG_PAY"));
        assertNull(shadowOf(store).getNextStartedActivity());
        ((androidx.fragment.app.DialogFragment) ((FragmentActivity) store).getSupportFragmentManager().findFragmentByTag("FRAG_PAY")).dismiss();
        activate("VVP-ACT-0001", 6);
        List<String> bought = stateOf(store, "How Plants Grow");
        assertTrue(bought.toString(), bought.containsAll(List.of("Bought", "Read")));
        // A member (not a guest) reads what is free to members.
        VVPApplication.instance.user.type = 1;
        assertTrue(stateOf(store, "Garden Tales").contains("Read"));
    }

    @Test
    public void searchKeepsEachWordOnceNewestFirstAndSkipsAnEmptyWord() throws Exception {
        Activity store = AppHost.start().get();
        // " fox " counts as "fox". Trace: [fox], then [stars, fox], then fox moves to the front,
        // giving [fox, stars].
        for (String word : new String[]{"fox", "stars", " fox "}) {
            Steps.searchBooks(store, word);
            AppHost.idle();
        }
        assertEquals(List.of("fox", "stars"), history());
        assertTrue(top(store).containsAll(List.of("1 found", "The Little Fox")));

        // A word of spaces only shows a toast, adds nothing to the history and leaves the last
        // results on screen.
        Steps.searchBooks(store, "   ");
        AppHost.idle();
        assertEquals("Type a word to search for", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("fox", "stars"), history());
        assertTrue(top(store).contains("The Little Fox"));

        // A long press forgets a word of the history.
        ViewGroup shown = store.findViewById(R.id.ll_search_history);
        // Children of the history view follow the stored order, so index 1 is "stars".
        assertEquals("stars", ((TextView) shown.getChildAt(1)).getText().toString());
        shown.getChildAt(1).performLongClick();
        AppHost.idle();
        assertEquals(List.of("fox"), history());
        // Only the texts from the "History" heading on are checked.
        assertFalse(top(store).subList(top(store).indexOf("History"), top(store).size()).contains("stars"));
    }

    /** The price (or free) label and the action of the book's detail, opened from the store. */
    private static List<String> stateOf(Activity store, String name) throws Exception {
        // An action button means a detail is still open. Going back first lets openDetail start
        // from the store.
        if (store.findViewById(R.id.btn_detail_action) != null) {
            Steps.back(store, "");
            AppHost.idle();
        }
        openDetail(store, name);
        // The views are found through the root view, so the price and state views need not share
        // the button's parent.
        ViewGroup state = (ViewGroup) store.findViewById(R.id.btn_detail_action).getParent();
        List<String> texts = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.tv_detail_price, R.id.tv_detail_state, R.id.btn_detail_action}) {
            CharSequence text = ((TextView) state.getRootView().findViewById(id)).getText();
            // Empty texts are dropped, so the list has two or three entries.
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        return texts;
    }

    /**
     * The activation uses the current user's id, the company's id and identifier, and "book-" plus
     * the id. The idle call lets the async request and its result finish.
     */
    private static void activate(String code, int bookId) throws Exception {
        ApiWorker.activateAsync(code, VVPApplication.instance.user.id, bookId, 1,
                VVPApplication.instance.company.id, VVPApplication.instance.company.identifier, "book-" + bookId, null);
        AppHost.idle();
    }

    /**
     * getGroupedBuyRecords reads both the main and the content database, so both are opened here
     * and closed in the finally block. Only the list's size is used.
     */
    private static List<?> purchases() {
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            return PurchaseDao.getInstance().getGroupedBuyRecords(db, db2);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * The records are read before the finally block closes the connection.
     */
    private static List<String> history() {
        try {
            return BookDataRepository.getInstance().loadSearchRecords(DbConnectionManager.getInstance().openDatabase());
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
