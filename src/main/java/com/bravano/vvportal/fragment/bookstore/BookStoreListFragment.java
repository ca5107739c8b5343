/*
 * Base for the book store list pages: it loads a page's books, shows them in a RecyclerView with
 * pull-to-refresh, and reacts to app-wide events. Loading runs on the application executor, which
 * checks the database and requests page data tagged with volleyTag. Results and failures come back
 * as local broadcasts whose action names end with that tag, and ActionReceiver routes them to
 * handlePageData, resetOnUiThread or a new get_rec_data request. The volleyTag, journal flags and
 * scroll position survive recreation through saved state, while positionMap is parked in the
 * activity's page cache.
 */
package com.bravano.vvportal.fragment.bookstore;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.bookdetail.PageDataLoader;
import com.bravano.vvportal.bookui.AppConfig;
import com.bravano.vvportal.bookui.AppInitializer;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.payment.RecDataEvent;
import com.bravano.vvportal.recyclerview.RecItemAnimator;
import com.bravano.vvportal.recyclerview.adapter.BookGridAdapter;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BookStoreListFragment extends RvPositionFragment implements ProgressCallback {
    protected SmartRefreshLayout refreshLayout;
    protected BookStoreActivity activity;
    public int selectedIndex;
    protected BookGridAdapter adapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected SuperTitleBar titleBar;
    /**
     * Progress values keyed by book id, written by onProgressValue and shared with the adapter; it
     * stays null until loadPositionMap runs.
     */
    protected SparseIntArray positionMap;
    /**
     * Suffix of this instance's tagged broadcast actions, tag for cancelling its requests and key
     * for caching positionMap; restoreState sets it.
     */
    protected String volleyTag;
    public boolean journalWithSeries;
    public boolean journal;
    protected boolean isFirstRun;
    protected boolean isDataCached;
    protected boolean isOfflineReady;
    private ActionReceiver actionReceiver;
    /**
     * A value of -2 sends pull-to-refresh to onNoData and makes fetchPage use the per-page
     * needsRefresh check.
     */
    private int pageType;
    private int channelAppId;
    private int pageId;
    private int pageOffset;
    /**
     * Set by setPageParams when pageId is 1 or 3; only those pages act on onProgressFlag.
     */
    private boolean isTypeOne;
    private boolean isTypeThree;
    public boolean journalLastPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstRun = AppConfig.isFirstRun();
        isDataCached = AppConfig.isDataCached();
        isOfflineReady = AppConfig.isOfflineReady();
        // restoreState must run before registerReceiver, because the filter's tagged actions are
        // built from volleyTag.
        restoreState(savedInstanceState);
        registerReceiver();

        // Delivers RecDataEvent to onPaySuccess; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Must run before setupListeners and setupRecyclerView, which dereference these views.
     */
    protected void bindViews(View rootView, int refreshId, int recyclerId, int titleBarId) {
        refreshLayout = rootView.findViewById(refreshId);
        recyclerView = rootView.findViewById(recyclerId);
        titleBar = rootView.findViewById(titleBarId);
    }

    protected abstract void onEditClick();

    protected abstract void onDownloadClick();

    protected abstract void onManageClick();

    protected abstract void onSearchKeyword(String key);

    /**
     * Empty by default; pull-to-refresh calls it instead of loading when pageType is -2.
     */
    protected void onNoData() {

    }

    private void scrollToPosition(int position) {
        if (layoutManager != null) {
            // Offset 0 puts the item at the top edge; nothing happens before setupRecyclerView
            // creates the layout manager.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Routes the registered actions; the tagged ones reach only the instance whose volleyTag they
     * carry.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Each of these global events reloads the page from the database without clearing
                // positions or scrolling.
                if (action.equals("quit_viewer") || action.equals("has_get_book_detail") || action.equals("update_item_success") || action.equals("update_item_list_success") || action.equals("quit_service_activity")) {
                    // the list update this page sent itself needs no reload
                    if (action.equals("update_item_list_success") && intent.getIntExtra("PAGE_DATA_ID", -1) == pageId) {
                        return;
                    }
                    sendRecDataBroadcast(true, false, false);

                } else if (action.equals("page_data_success" + volleyTag)) {
                    // New server data restarts at the top: position 0, then a database reload that
                    // clears the pager position and scrolls.
                    setRvPosition(0);
                    sendRecDataBroadcast(true, true, true);
                    BroadcastHelper.sendRecRefresh();

                } else if (action.equals("page_data_fail" + volleyTag)) {
                    resetOnUiThread();

                } else if (action.equals("return_page_data" + volleyTag)) {
                    handlePageData(intent);
                } else if (action.equals("global_login_notify") || action.equals("logout_success")) {
                    reloadAfterPay();
                } else if (action.contentEquals("app_get_app_info_success" + volleyTag)) {
                    onAppInfoLoaded();
                }
            }
        }
    }

    protected abstract void onAppInfoLoaded();

    /**
     * Shared by login, logout and RecDataEvent: the list returns to the top and reloads with
     * cleared positions.
     */
    private void reloadAfterPay() {
        setRvPosition(0);
        sendRecDataBroadcast(true, true, true);
    }

    private void handlePageData(Intent intent) {
        // These extras are the flags this page sent in its get_rec_data broadcast.
        boolean isClearPagePosition = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean scroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        ArrayList<Book> bookArrayList = activity.getPageCache().getSeriesBooks(pageId);
        // A missing cache entry becomes an empty list, so the adapter is still updated and the
        // refresh indicator still stops.
        if (bookArrayList == null) {
            bookArrayList = new ArrayList<>();
        }

        finishRefresh();
        // An adapter that shows nothing yet gets no scroll request.
        if (adapter.getItemTotal() == 0) {
            scroll = false;
        }

        if (!bookArrayList.isEmpty()) {
            // The first book's layoutType becomes selectedIndex; an empty list keeps the previous
            // value.
            setSelectedIndex(bookArrayList.get(0).layoutType);
            updateSearchButton(selectedIndex);
        }

        updateJournalFlags(bookArrayList);
        onListUpdated();

        adapter.setBooks(bookArrayList, isClearPagePosition);

        // resetRvPosition is true after recreation, so the first data then restores the saved
        // position even without a scroll flag; consumeRvPosition clears it. Posting lets the
        // scroll run after the adapter applies the new items.
        if (scroll || resetRvPosition) {
            int p = consumeRvPosition();
            recyclerView.post(() -> scrollToPosition(p));
        }

        onDataReady();
    }

    private void onListUpdated() {
    }

    private void updateJournalFlags(ArrayList<Book> bookArrayList) {
        // Both flags are cleared first, so a list that fails any check leaves them false. Example:
        // last entry type 9 and first entry type 14 in a list of three sets journalWithSeries; a
        // single entry of type 9 leaves it false.
        journalWithSeries = false;
        journal = false;
        if (!bookArrayList.isEmpty()) {
            Book book = bookArrayList.get(0);
            if (book.bookType == 15) {
                journal = true;
                if (!book.seriesList.isEmpty()) {
                    // a journal counts as part of a series when its last or first entry is of type 14
                    SeriesInfo seriesInfo = book.seriesList.get(book.seriesList.size() - 1);
                    if (seriesInfo == null || seriesInfo.type != 14) {
                        if (book.seriesList.size() <= 1) {
                            return;
                        }
                        seriesInfo = book.seriesList.get(0);
                        if (seriesInfo == null || seriesInfo.type != 14) {
                            return;
                        }
                    }
                    journalWithSeries = true;
                }
            }
        }
    }

    protected abstract void onDataReady();

    @SuppressLint("ClickableViewAccessibility")
    protected void setupListeners(View rootView) {
        // Only pull-to-refresh is enabled; load-more is off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstVisibleItemPosition gives -1 when nothing is shown, and setRvPosition
                // ignores that, keeping the last real position.
                if (layoutManager != null) {
                    setRvPosition(layoutManager.findFirstVisibleItemPosition());
                }
            }
        });

        titleBar.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onBackClick() {
                activity.onTitleReturnClick();
            }

            @Override
            public void onSearchClick() {
                onSearchKeyword(null);
            }

            @Override
            public void onEditClick() {
                BookStoreListFragment.this.onEditClick();
            }

            @Override
            public void onDownloadClick() {
                BookStoreListFragment.this.onDownloadClick();
            }

            @Override
            public void onManageClick() {
                BookStoreListFragment.this.onManageClick();
            }
        });

        rootView.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
    }

    /**
     * Sets the application-wide isRefreshing flag that finishRefresh clears.
     */
    private void onRefreshRequested(RefreshLayout refreshLayout) {
        VVPApplication.instance.isRefreshing = true;

        if (pageType == -2) {
            onNoData();
        } else {
            loadData(false);
        }

        // The reply comes back as app_get_app_info_success plus volleyTag and reaches
        // onAppInfoLoaded.
        AppInitializer.queueAppInfoRequest(volleyTag, volleyTag);
    }

    // keeps touches from reaching the views below this fragment
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Needs bindViews and setPageParams first, since the adapter is built for pageId and the title
     * bar is updated.
     */
    protected void setupRecyclerView() {
        adapter = createAdapter(pageId);
        recyclerView.setItemAnimator(new RecItemAnimator());
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        updateSearchButton(selectedIndex);
    }

    protected abstract BookGridAdapter createAdapter(int pageId);

    private void updateSearchButton(int layoutType) {
        // Only enables the button; -1 leaves its current state, and nothing here disables it
        // again.
        if (layoutType != -1) {
            titleBar.setBtnSearchClickable(true);
        }
    }

    protected void loadData(boolean fromDb) {
        // fromDb false forces fetchPage to request from the server; the constant is passed on as
        // the target app id.
        loadPage(fromDb, 1490604340);
    }

    protected void loadPage(final boolean fromDb, final int type) {
        // Without network the page shows the load failure and stops refreshing immediately.
        if (ServerApi.isNetworkAvailable()) {
            VVPApplication.instance.executor.execute(() -> fetchPage(fromDb, type));
        } else {
            resetOnUiThread();
        }
    }

    @Override
    protected void onContextAttached(Context context) {
        // The cast throws ClassCastException if the host is any other activity.
        activity = (BookStoreActivity) getActivity();
    }

    protected abstract void onFirstLoad(Bundle savedInstanceState);

    @Override
    public void onDetach() {
        // After detach, resetOnUiThread and resetPage skip their activity calls because they test
        // for null.
        activity = null;
        super.onDetach();
    }

    protected void loadPositionMap() {
        // Reads back the map that onSaveInstanceState stored under volleyTag, or starts empty.
        positionMap = activity.getPageCache().getKeyedIndex(volleyTag);
        if (positionMap == null) {
            positionMap = new SparseIntArray();
        }
    }

    private void resetOnUiThread() {
        // Reading activity once into a local keeps a detach between the check and the call from
        // nulling it.
        BookStoreActivity ba = activity;
        if (ba != null) {
            ba.runOnUiThread(() -> resetPage());
        }
    }

    /**
     * Touches refreshLayout, so callers run it on the UI thread.
     */
    private void finishRefresh() {
        VVPApplication.instance.isRefreshing = false;
        refreshLayout.finishRefresh();
    }

    private void resetPage() {
        BookStoreActivity ba = activity;
        if (ba != null) {
            ba.showLoadFailure();
        }
        finishRefresh();
    }

    /**
     * Runs on the executor thread; every failure path reaches the UI only through resetOnUiThread.
     */
    private void fetchPage(boolean fromDb, int targetAppId) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            // data from the database is only requested again when the stored page needs a refresh
            boolean needLoad = pageType == -2 ? (!fromDb || ServerApi.needsRefresh(dc, pageType, pageId, targetAppId)) : (!fromDb || ServerApi.needsRefresh(dc, pageType));

            // With no load needed the method ends without any broadcast or refresh reset.
            if (needLoad) {
                // Either the page id alone, such as "42", or openAppId and page id joined by a
                // comma, such as "12,42".
                String pageIds = AppConfig.isPageIdOnly(targetAppId) ? String.valueOf(pageId) : VVPApplication.instance.appInfo.openAppId + "," + pageId;

                ServerApi.requestPageData(volleyTag, pageIds, targetAppId, new RequestCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> extra) {
                        // The raw response goes to PageDataLoader with this page's tag and ids.
                        PageDataLoader.getInstance().requestPage(response, pageType, pageId, targetAppId, volleyTag);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        resetOnUiThread();
                    }
                });
            }
        } catch (Exception e) {
            resetOnUiThread();
            ErrorLogger.logError(e);
        } finally {
            // Closes the connection opened above on every path, including exceptions and the
            // no-load case.
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putBoolean("KEY_JOURNAL_WITH_SERIES", journalWithSeries);
        outState.putBoolean("KEY_JOURNAL_LAST_PAGE", journalLastPage);
        outState.putBoolean("KEY_JOURNAL", journal);

        // Parks positionMap in the activity's page cache under volleyTag for loadPositionMap after
        // recreation.
        activity.getPageCache().putKeyedIndex(volleyTag, positionMap);
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: receiver and EventBus registrations are removed, then
        // requests tagged with volleyTag are cancelled.
        BroadcastHelper.unregisterReceiver(actionReceiver);

        EventBus.getDefault().unregister(this);

        VVPApplication.instance.cancelPendingRequests(volleyTag);

        if (adapter != null) adapter.releaseHolders();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adapter holders stop while the page is hidden and restart in onResume.
        if (adapter != null) adapter.stopHolders();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) adapter.startHolders();
    }

    protected void sendRecDataBroadcast(boolean dataFromDB, boolean clearPagePosition, boolean scrollToTop) {
        // The extra keys match those read in handlePageData and the receiver's PAGE_DATA_ID check;
        // LocalBroadcastManager keeps delivery inside this process.
        Intent broadcastIntent = new Intent("get_rec_data");
        broadcastIntent.putExtra("WHETHER_GET_DB_DATA", dataFromDB);
        broadcastIntent.putExtra("WHETHER_CLEAR_PAGER_POSITION", clearPagePosition);
        broadcastIntent.putExtra("WHETHER_SCROLL_RV", scrollToTop);
        broadcastIntent.putExtra("PAGE_DATA_PAGE_VOLLEY_TAG", volleyTag);
        broadcastIntent.putExtra("PAGE_DATA_ID", pageId);
        broadcastIntent.putExtra("CHANNEL_APP_ID", channelAppId);
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(broadcastIntent);
    }

    private void setSelectedIndex(int layoutType) {
        selectedIndex = layoutType;
    }

    /**
     * Called by subclasses before setupRecyclerView; changing pageId also changes which journal
     * pages react to onProgressFlag.
     */
    protected void setPageParams(int pageId, int pageType, int channelAppId, int pageOffset, int layoutType) {
        setSelectedIndex(layoutType);
        this.pageId = pageId;
        this.pageOffset = pageOffset;
        this.pageType = pageType;
        this.channelAppId = channelAppId;
        isTypeOne = pageId == 1;
        isTypeThree = pageId == 3;
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Class name plus current milliseconds gives each fresh instance its own broadcast
            // suffix.
            volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        } else {
            // Reusing the saved tag keeps the action names and cached positionMap that belong to
            // this page.
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            journalWithSeries = savedInstanceState.getBoolean("KEY_JOURNAL_WITH_SERIES", false);
            journal = savedInstanceState.getBoolean("KEY_JOURNAL", false);
            journalLastPage = savedInstanceState.getBoolean("KEY_JOURNAL_LAST_PAGE", false);
        }
    }

    private void registerReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("return_page_data" + volleyTag);
        filter.addAction("page_data_success" + volleyTag);
        filter.addAction("page_data_fail" + volleyTag);
        filter.addAction("has_get_book_detail");
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        filter.addAction("quit_viewer");
        filter.addAction("update_item_success");
        filter.addAction("update_item_list_success");
        filter.addAction("quit_service_activity");
        filter.addAction("app_get_app_info_success" + volleyTag);
        BroadcastHelper.registerReceiver(actionReceiver, filter);
    }

    /**
     * Runs on the main thread, as handlers of the UI reload must.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(RecDataEvent e) {
        reloadAfterPay();
    }

    @Override
    public void onProgressValue(int progress, int bookId) {
        // Requires loadPositionMap to have run; the adapter sees the value through the shared map.
        positionMap.put(bookId, progress);
    }

    @Override
    public void onProgressFlag(int bookId, boolean isAllDownload) {
        // Only pages 1 and 3 record whether all downloads finished and tell the activity to
        // refresh journal state.
        if (isTypeOne || isTypeThree) {
            journalLastPage = isAllDownload;
            activity.refreshJournalState(true);
        }
    }
}
