/*
 * Drives the Nature Library screen against the test backend to check three rules. Pages, channels
 * and groups land once in the database however often they load. A search colours each searched
 * word in the titles it finds. A reply that says no, or no reply at all, brings the load-failure
 * toast. Each opened library is kept in a list so it can be unregistered from EventBus after the
 * test, and the database is read back with raw SQL through the app's connection manager, each row
 * flattened to one string.
 */
package com.bravano.vvportal.microlib;

import static com.bravano.vvportal.microlib.MicroLibTest.assertShows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import server.BackendServer;

/** The rules the library rests on: what it saves, how a search marks its words, what a failed answer shows. */
@RunWith(RobolectricTestRunner.class)
public class MicroLibRulesTest {

    /**
     * Every library opened through open(), so that the cleanup after the test can stop each one
     * listening.
     */
    private final List<Activity> libraries = new ArrayList<>();

    @After
    public void closeLibraries() {
        // Libraries are still registered when the test ends, so without this they would keep
        // answering EventBus events posted by the next test.
        for (Activity library : libraries) {
            EventBus.getDefault().unregister(library);
        }
    }

    /** The pages, a page's channels and a group each stand once however often they are loaded. */
    @Test
    public void pagesChannelsAndGroupsAreSavedOnce() throws Exception {
        Activity store = AppHost.start().get();
        Activity library = open(store);
        Steps.tap(library, "By kind");
        assertShows(library, "Fresh water");
        Steps.tap(library, "Explore");
        assertShows(library, "Garden and wood");
        // Birds is opened twice so that its items and its group are loaded and saved twice; the
        // rows read below must still stand once.
        for (int i = 0; i < 2; i++) {
            Steps.tap(library, "Birds");
            assertShows(library, "Barn Owl");
            Steps.back(library, "");
        }
        Steps.back(library, "");
        // Closed, it is destroyed (and hears no more events) before the library opens again.
        EventBus.getDefault().unregister(library);
        // Dropped from the list because it is already unregistered; otherwise the cleanup would
        // unregister it a second time.
        libraries.remove(library);
        // Reopening loads the pages again, a further chance for a duplicate row.
        open(store);

        // Each row is its columns joined by spaces: 1001 Explore 1 is page 1001, named Explore,
        // first in order.
        assertEquals(List.of("1001 Explore 1", "1002 By kind 2"),
                rows("SELECT page_id, page_name, page_order FROM lib_page WHERE lib_id = 10 AND lib_identifier = 'book-10'"));
        assertEquals(List.of("1101 Garden and wood birds,trees"),
                rows("SELECT channel_id, channel_name, group_codes FROM lib_channel WHERE page_id = 1001"));
        assertEquals(List.of("1 birds Birds"),
                rows("SELECT group_id, group_identify, group_name FROM lib_group WHERE lib_id = 10 AND lib_identifier = 'book-10'"));
    }

    /** The searched words are marked in the titles found, in any case, each word on its own. */
    @Test
    public void searchMarksEachWordInTheTitles() throws Exception {
        Activity library = open(AppHost.start().get());
        int highlight = library.getColor(R.color.search_list_highlight);
        // {words, title found, its marked ranges}
        Object[][] cases = {
                {"owl", "Barn Owl", "5-8"},
                {"BARN", "Barn Owl", "0-4"},
                {"robin birch", "Robin", "0-5"},
                {"robin birch", "Silver Birch", "7-12"},
        };
        // Each case types its words, searches, finds the title and compares its marked ranges,
        // then goes back so the next case starts from the library again.
        for (Object[] c : cases) {
            Steps.type(library, (String) c[0]);
            Steps.tap(library, "Search");
            assertShows(library, (String) c[1]);
            ViewGroup lists = library.findViewById(R.id.fl_micro_lib);
            // The newest list is the last child of the frame, here the search results, whose item
            // rows are the titles found.
            LinearLayout found = lists.getChildAt(lists.getChildCount() - 1).findViewById(R.id.ll_page_items);
            for (int i = 0; i < found.getChildCount(); i++) {
                CharSequence title = ((TextView) found.getChildAt(i)).getText();
                if (title.toString().equals(c[1])) {
                    Spanned spanned = (Spanned) title;
                    List<String> marked = new ArrayList<>();
                    // A range is start to end, with the end excluded. In Barn Owl the word owl
                    // marks 5-8, and BARN marks 0-4, so case does not matter. robin birch marks
                    // Robin at 0-5 and Birch in Silver Birch at 7-12, each word on its own.
                    for (ForegroundColorSpan span : spanned.getSpans(0, title.length(), ForegroundColorSpan.class)) {
                        // Every mark must be in the search highlight colour, not just any colour.
                        assertEquals(highlight, span.getForegroundColor());
                        marked.add(spanned.getSpanStart(span) + "-" + spanned.getSpanEnd(span));
                    }
                    // The search words are the failure message, so a failed case names itself.
                    assertEquals((String) c[0], List.of(c[2]), marked);
                }
            }
            Steps.back(library, "");
        }
    }

    /** An answer that says no (a group or a library that is not there), or no answer, shows the load failure. */
    @Test
    public void aFailedAnswerShowsTheLoadFailure() throws Exception {
        Activity library = open(AppHost.start().get());
        String failure = library.getString(R.string.store_load_fail);
        ViewGroup lists = library.findViewById(R.id.fl_micro_lib);

        // Group 99 is asked of library 10, and the reply goes straight to the channel parser,
        // which must show the failure.
        ServerApi.loadLibraryGroup(10, 99, answer(body -> ResponseParser.loadChannelsAsync(body, 10, "book-10")));
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        // The failure adds no list: the frame still holds only the library's first one.
        assertEquals(1, lists.getChildCount());

        // Cleared so the wait below sees the next toast and not the one already shown.
        ShadowToast.reset();
        // Library 99 is asked for its pages, and its reply must bring the same failure.
        ServerApi.loadLibraryPages(99, answer(body -> ResponseParser.loadPagesAsync(body, 99, "book-99", 101)));
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With the server stopped the tap gets no answer at all, the third way to fail.
        BackendServer.stop();
        Steps.tap(library, "By kind");
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the library as MicroLibTest does, records it for cleanup, and waits until the first
     * page's rows show, so the test starts from a loaded screen.
     */
    private Activity open(Activity store) throws Exception {
        Activity library = MicroLibTest.open(store);
        libraries.add(library);
        assertShows(library, "Garden and wood");
        return library;
    }

    /**
     * Wraps a parser as a callback: a delivered body goes to the parser whatever it says, while a
     * failed request does nothing here.
     */
    private static RequestCallback answer(Consumer<String> parser) {
        return new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                parser.accept(body);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        };
    }

    /** The rows of the query, each its columns joined by spaces. */
    private static List<String> rows(String sql) {
        // Each openDatabase is matched by closeDatabase in the finally block, with the cursor
        // closed first, even when the query or a read throws.
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            List<String> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                List<String> columns = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString gives numeric columns as text, so ids and orders join like names.
                    columns.add(cursor.getString(i));
                }
                rows.add(String.join(" ", columns));
            }
            return rows;
        } finally {
            db.closeCursor(cursor);
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
