package com.bravano.vvportal.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.util.SparseIntArray;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.fragment.bookstore.StorePageFragment;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.BookGridAdapter;
import com.bravano.vvportal.recyclerview.viewholder.*;
import com.bravano.vvportal.util.FragmentNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/** The rules the store's rows rest on: which holder shows a row, where a row's list rests, which pages stand once. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    private ActivityController<? extends Activity> app;

    /** The store goes away, as it would when closed, so that nothing of it answers the next test. */
    @After
    public void closeStore() {
        app.pause().stop().destroy();
    }

    @Test
    public void eachRowTypeHasItsHolder() throws Exception {
        app = AppHost.start();
        BookStoreActivity store = (BookStoreActivity) app.get();
        BookGridAdapter adapter = new BookGridAdapter(1, store, new SparseIntArray(), null, store, store, store, store, store);
        RecyclerView parent = new RecyclerView(store);
        parent.setLayoutManager(new LinearLayoutManager(store));
        // no rows: one placeholder
        assertEquals(1, adapter.getItemCount());
        assertSame(ChannelNoneHolder.class, adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).getClass());
        // {channel_show_type, show_style, holder}; a course row's style picks its layout
        Object[][] cases = {
                {1, 0, ChannelBookHolder.class}, {12, 0, ChannelBigBookHolder.class},
                {2, 0, ChannelNormalSmallRecHolder.class}, {3, 0, ChannelNormalSmallPlainHolder.class}, {16, 0, ChannelNormalSmallHolder.class},
                {4, 0, ChannelSliderHolder.class}, {5, 0, ChannelBigCoverHolder.class},
                {6, 0, ChannelImgListHolder.class}, {7, 0, ChannelImgListSmallHolder.class},
                {8, 0, ChannelImgListBigHolder.class}, {9, 0, ChannelImgListMidHolder.class},
                {11, 0, ChannelMicroHolder.class}, {13, 0, ChannelNewsHolder.class}, {15, 0, ChannelJournalHolder.class},
                {14, 1, ChannelRecSeparateHolder.class}, {14, 2, ChannelRecEqualHolder.class},
                {19, 0, ChannelSeriesMoreButtonHolder.class}, {20, 0, ChannelSeriesMoreButtonHolder.class},
                {1001, 0, ChannelPackageContentHolder.class}, {1002, 0, ChannelPackageCoverHolder.class},
                {99, 0, ChannelNoneHolder.class},
        };
        for (Object[] c : cases) {
            Book row = new Book();
            row.type = (Integer) c[0];
            row.style = (Integer) c[1];
            adapter.setBooks(new ArrayList<>(Collections.singletonList(row)), true);
            assertSame("type " + c[0], c[2], adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).getClass());
        }
    }

    @Test
    public void eachRowKeepsWhereItsListRests() throws Exception {
        app = AppHost.start();
        StorePageFragment page = (StorePageFragment) ((BookStoreActivity) app.get())
                .getSupportFragmentManager().findFragmentByTag("FRAG_STORE_PAGE");
        // the first row came to rest on its second item: only that row shows it
        page.onProgressValue(1, 0);
        rows().getAdapter().notifyDataSetChanged();
        AppHost.idle();
        assertEquals(1, firstShown(0));
        assertEquals(0, firstShown(1));
        // kept when the screen is made again (the page cache holds it)
        app.recreate();
        AppHost.idle();
        assertEquals(1, firstShown(0));
        // a page fetched again starts every row at its first item
        Steps.refresh(app.get(), "");
        assertEquals(0, firstShown(0));
    }

    @Test
    public void singlePagesStandOnceAndOthersStack() throws Exception {
        app = AppHost.start();
        BookStoreActivity store = (BookStoreActivity) app.get();
        FragmentManager fm = store.getSupportFragmentManager();
        Book news = store.getPageCache().getSeriesBooks(1).get(4);
        for (int i = 0; i < 2; i++) {
            FragmentNavigator.addWebUrlDetailFragment(fm, R.id.container_book_store, null, store, news, news.seriesList.get(0), false);
            FragmentNavigator.addIndependentMessageFragment(fm, R.id.container_book_store, null);
            AppHost.idle();
        }
        assertEquals(2, fm.getBackStackEntryCount());
        assertNotNull(fm.findFragmentByTag("FRAG_WEB_URL_DETAIL"));
        assertNotNull(fm.findFragmentByTag("FRAG_INDEPENDENT_MESSAGE"));
        // a row's own page is added each time it is asked for
        for (int i = 0; i < 2; i++) {
            FragmentNavigator.addMoreColumnFragment(fm, R.id.container_book_store, news, false);
            AppHost.idle();
        }
        assertEquals(4, fm.getBackStackEntryCount());
    }

    private RecyclerView rows() {
        return app.get().findViewById(R.id.rv_store_page);
    }

    /** The first item that row's list shows. */
    private int firstShown(int row) {
        RecyclerView list = rows().getChildAt(row).findViewById(R.id.rv_channel);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }
}
