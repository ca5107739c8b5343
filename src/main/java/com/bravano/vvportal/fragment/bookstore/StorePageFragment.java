package com.bravano.vvportal.fragment.bookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Tourism.app.R;

/**
 * A store page of the app (one of the app info's pages): its rows, pulled down to refresh. The
 * page reads its stored rows first and, when they are older than the server's interval, fetches
 * the page again.
 */
public class StorePageFragment extends BookStoreFragment {

    private static final String KEY_PAGE_ID = "KEY_PAGE_ID";
    private static final String KEY_LAYOUT_TYPE = "KEY_LAYOUT_TYPE";

    /**
     * The page kind whose load time is kept per page and app (ServerApi.needsRefresh,
     * ChannelDao.clearChannelsByPage).
     */
    private static final int PAGE_TYPE = -2;

    /** The app whose pages loadData requests; the rows are stored under it. */
    private static final int TARGET_APP_ID = 1490604340;

    public static StorePageFragment newInstance(int pageId, int layoutType) {
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE_ID, pageId);
        args.putInt(KEY_LAYOUT_TYPE, layoutType);
        StorePageFragment fragment = new StorePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_store_page, container, false);
        Bundle args = requireArguments();
        setPageParams(args.getInt(KEY_PAGE_ID), PAGE_TYPE, TARGET_APP_ID, 0, args.getInt(KEY_LAYOUT_TYPE));
        bindViews(root, R.id.refresh_store_page, R.id.rv_store_page, R.id.title_bar_store_page);
        setupListeners(root);
        loadPositionMap();
        setupRecyclerView();
        onFirstLoad(savedInstanceState);
        if (savedInstanceState == null) {
            loadData(true);
        } else {
            // Recreated: the rows the retained cache holds, which bring back the saved positions.
            sendRecDataBroadcast(false, false, false);
        }
        return root;
    }

    /** Pulled down: a page of this kind is fetched from the server again. */
    @Override
    protected void onNoData() {
        loadData(false);
    }

    /** The refreshed app info is already saved where the app reads it; the page shows none of it. */
    @Override
    protected void onAppInfoLoaded() {
    }
}
