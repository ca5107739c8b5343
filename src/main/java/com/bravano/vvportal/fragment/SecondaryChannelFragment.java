package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Tourism.app.R;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.ContentItemCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.fragment.bookstore.BookStoreListFragment;
import com.bravano.vvportal.recyclerview.adapter.BookGridAdapter;

/**
 * A secondary channel: another store page (channelID), opened over the store and shown as the
 * store shows its own pages. Its rows call the callbacks it is given; its title bar's buttons go
 * to the Listener, and closing it (popped, not recreated) calls the RefreshCallback.
 */
public class SecondaryChannelFragment extends BookStoreListFragment {

    /** What the title bar of a secondary channel asks its host for, as the store's title bar does. */
    public interface Listener {
        void onTitleEditClick();

        void onTitleDownloadClick();

        void onTitleManageClick();

        void openSearch(String key, int layoutType);
    }

    private static final String KEY_TIME = "KEY_TIME";
    private static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
    private static final String KEY_COLUMN_ID = "KEY_COLUMN_ID";
    private static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";
    private static final String KEY_BASE_CHANNEL_LAYOUT = "KEY_BASE_CHANNEL_LAYOUT";

    /** As the store's pages: the load time is kept per page and app, and the rows are stored under the app. */
    private static final int PAGE_TYPE = -2;
    private static final int TARGET_APP_ID = 1490604340;

    private RefreshCallback refreshCallback;
    private ReaderCallback readerCallback;
    private PlayerCallback playerCallback;
    private ContentItemCallback contentItemCallback;
    private Listener channelListener;
    private BookInfoCallback bookInfoCallback;
    private BookPairCallback bookPairCallback;

    public static SecondaryChannelFragment newInstance(long now, int channelID, int columnID, int categoryID, int baseChannelLayout) {
        Bundle args = new Bundle();
        args.putLong(KEY_TIME, now);
        args.putInt(KEY_CHANNEL_ID, channelID);
        args.putInt(KEY_COLUMN_ID, columnID);
        args.putInt(KEY_CATEGORY_ID, categoryID);
        args.putInt(KEY_BASE_CHANNEL_LAYOUT, baseChannelLayout);
        SecondaryChannelFragment f = new SecondaryChannelFragment();
        f.setArguments(args);
        return f;
    }

    public void setCallbacks(RefreshCallback refreshCallback, ReaderCallback readerCallback, PlayerCallback playerCallback,
                             ContentItemCallback contentItemCallback, Listener channelListener,
                             BookInfoCallback bookInfoCallback, BookPairCallback bookPairCallback) {
        this.refreshCallback = refreshCallback;
        this.readerCallback = readerCallback;
        this.playerCallback = playerCallback;
        this.contentItemCallback = contentItemCallback;
        this.channelListener = channelListener;
        this.bookInfoCallback = bookInfoCallback;
        this.bookPairCallback = bookPairCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_secondary_channel, container, false);
        Bundle args = requireArguments();
        setPageParams(args.getInt(KEY_CHANNEL_ID), PAGE_TYPE, TARGET_APP_ID, 0, args.getInt(KEY_BASE_CHANNEL_LAYOUT));
        bindViews(root, R.id.refresh_secondary_channel, R.id.rv_secondary_channel, R.id.title_bar_secondary_channel);
        setupListeners(root);
        loadPositionMap();
        setupRecyclerView();
        onFirstLoad(savedInstanceState);
        if (savedInstanceState == null) {
            loadData(true);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRemoving() && refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    @Override
    protected void onFirstLoad(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            sendRecDataBroadcast(true, false, false);
        }
    }

    @Override
    protected BookGridAdapter createAdapter(int pageId) {
        return new BookGridAdapter(pageId, activity, positionMap, this, readerCallback, playerCallback,
                bookInfoCallback, bookPairCallback, contentItemCallback);
    }

    /** Pulled down: the page is fetched from the server again. */
    @Override
    protected void onNoData() {
        loadData(false);
    }

    @Override
    protected void onEditClick() {
        if (channelListener != null) {
            channelListener.onTitleEditClick();
        }
    }

    @Override
    protected void onDownloadClick() {
        if (channelListener != null) {
            channelListener.onTitleDownloadClick();
        }
    }

    @Override
    protected void onManageClick() {
        if (channelListener != null) {
            channelListener.onTitleManageClick();
        }
    }

    @Override
    protected void onSearchKeyword(String key) {
        if (channelListener != null) {
            channelListener.openSearch(key, selectedIndex);
        }
    }

    /** The refreshed app info is already saved where the app reads it; the page shows none of it. */
    @Override
    protected void onAppInfoLoaded() {
    }

    @Override
    protected void onDataReady() {
    }
}
