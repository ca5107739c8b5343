/*
 * Shows a book's pages in a vertical RecyclerView and keeps the shared PdfBookInfo's current page
 * in step with scrolling. ScrollListener tracks the net direction of each drag, and when scrolling
 * settles it calls TurningController.updateOnScroll. That method loads content for newly visible
 * pages and picks the current page from item positions and a flip threshold. It then reports page,
 * bookmark and selection changes through ViewerCallback. Page numbers are 1-based while adapter
 * positions and item ids are page minus one. Media, tap and lifecycle calls from outside go
 * through the fragment to the controller, which forwards them to the TurningPageView holders it
 * can find.
 */
package com.bravano.vvportal.viewer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.statistic.ReadStatistic;
import com.bravano.vvportal.util.LessonUtil;
import com.bravano.vvportal.viewer.callback.ViewerCallback;
import com.bravano.vvportal.viewer.pdf.PdfPageHelper;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.BaseLinkView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlPage;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlState;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;
import com.bravano.vvportal.viewer.pdf.turning.TurningPageAdapter;
import com.bravano.vvportal.viewer.pdf.turning.TurningPageView;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class TurningFragment extends BasePageFragment {
    private RecyclerView recyclerView;
    public TurningController controller;
    private LinearLayoutManager layoutManager;
    private ScrollListener scrollListener;
    private TurningPageAdapter adapter;
    private ViewerCallback viewerCallback;
    private PdfBookInfo pdfState;
    private Handler handler;

    private GestureListener gestureListener;
    /**
     * Distance in pixels, set once in initState, that decides when a partly scrolled-off page
     * stops counting as the current one.
     */
    private int flipThreshold;

    /**
     * The pending runnable that clears the keep-screen-on flag, kept so a later setScreenMode call
     * can cancel it.
     */
    private Runnable hideScreenRunnable;

    final float flipRatio = 0.2F;

    public static TurningFragment newInstance() {
        return new TurningFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initState needs pdfState, setupRecycler needs the recyclerView found
        // by bindRecyclerView, and setupRecycler's final scrollToPage needs the layout manager it
        // has just created.
        View view = inflater.inflate(R.layout.viewer_fragment_turning_up_down, container, false);
        pdfState = activity.bookInfo;
        initState();
        bindRecyclerView(view);
        setupRecycler();
        initPageModeView(view);
        return view;
    }

    /**
     * Sets currentPage from targetPage via LessonUtil.clampPage and nextPage as one past it,
     * stores the computed page size, and derives flipThreshold as viewHeight times flipRatio, so a
     * 1000 px view gives a 200 px threshold.
     */
    private void initState() {
        //init cur page
        pdfState.currentPage = LessonUtil.clampPage(pdfState.targetPage, pdfState.pageCount);
        pdfState.nextPage = pdfState.currentPage + 1;
        //measure
        float[] wh = LessonUtil.calculatePageSize(pdfState.pageWidth, pdfState.pageHeight, 4.0F);
        pdfState.setPageSize(wh);
        //flip
        flipThreshold = (int) (pdfState.viewHeight * flipRatio);
    }

    private void setupRecycler() {
        // The layout manager, adapter and scroll listener created here are later used without null
        // checks by scrollToPage, updateLayout and updateCurrentPage, so those must only run after
        // this method.
        layoutManager = new LinearLayoutManager(activity);
        adapter = new TurningPageAdapter(activity, pdfState);
        adapter.setPageCount(pdfState.pageCount);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        scrollListener = new ScrollListener();
        recyclerView.addOnScrollListener(scrollListener);

        updateBottomMargin();

        scrollToPage(pdfState.currentPage);
    }

    /**
     * In lesson mode, when the content is taller than the view, the bottom margin becomes the
     * negative difference; viewHeight 1000 and contentHeight 1200 give a margin of -200. Otherwise
     * the margin is 0.
     */
    private void updateBottomMargin() {
        ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).bottomMargin = (pdfState.lessonMode && pdfState.contentHeight > pdfState.viewHeight) ? (int) (pdfState.viewHeight - pdfState.contentHeight) : 0;
    }

    private void bindRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_viewer_book);
    }

    /**
     * Toggles a lesson page in or out of pdfState.bookmarks. Pages that LessonUtil.isLessonPage
     * rejects are ignored entirely. Either branch updates the page view, the callback and stored
     * state, then records one statistic event: 1 for removal, 2 for addition.
     */
    private void toggleSelection(int pageIndex) {
        int pageCount = pdfState.pageCount;

        if (LessonUtil.isLessonPage(pageCount, pageIndex, pdfState.lessonMode)) {
            int bookId;
            int companyId;
            long openTime;
            int eventType;
            if (pdfState.bookmarks.contains(pageIndex)) {
                if (controller != null) controller.setLessonSelected(pageIndex, false);
                if (viewerCallback != null) viewerCallback.setBookmarkState(false);
                // Boxing the index selects remove(Object), so on a List this removes the value
                // rather than the element at that position.
                pdfState.bookmarks.remove(Integer.valueOf(pageIndex));
                // Removal calls updateReadingStateAsync while addition calls
                // updateLessonStateAsync; both take the same page, book and user arguments.
                BookLauncher.getInstance().updateReadingStateAsync(pageIndex, pdfState.bookId, pdfState.userId);
                bookId = pdfState.bookId;
                companyId = pdfState.book.companyId;
                openTime = pdfState.openTime;
                // page removed
                eventType = 1;
            } else {
                if (controller != null) controller.setLessonSelected(pageIndex, true);
                if (viewerCallback != null) viewerCallback.setBookmarkState(true);
                pdfState.bookmarks.add(Integer.valueOf(pageIndex));
                BookLauncher.getInstance().updateLessonStateAsync(pageIndex, pdfState.bookId, pdfState.userId);
                bookId = pdfState.bookId;
                companyId = pdfState.book.companyId;
                openTime = pdfState.openTime;
                // page added
                eventType = 2;
            }
            ReadStatistic.onBookmarkChanged(bookId, companyId, pageIndex, openTime, eventType);
        }
    }

    public void updatePage(int i, int compositeRate) {
        if (controller != null) controller.updateCompositeRate(i, compositeRate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built with no arguments is bound to the calling thread's looper, so the
        // screen-timeout runnable runs on the thread that created the fragment. The controller is
        // created here, before onCreateView, so scroll and gesture callbacks always find it.
        handler = new Handler();
        controller = new TurningController();
    }

    @Override
    public void onDestroy() {
        viewerCallback = null;
        if (controller != null) controller.clear();
        // Dropping every pending message cancels any hideScreenRunnable, so the window flag is not
        // touched after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (adapter != null) adapter.release();
        super.onDestroy();
    }

    public void setViewerCallback(ViewerCallback callback) {
        viewerCallback = callback;
    }

    public void notifyMediaChanged(MediaControlItem item) {
        if (controller != null) controller.notifyMediaChanged(item);
    }

    public void playMedia(MediaControlItem item, boolean notRestart, MediaControlState state) {
        if (controller != null) controller.playMedia(item, notRestart, state);
    }

    public void updateMediaStates(HashMap<Integer, MediaControlPage> mediaPageStateMap, HashSet<Integer> pageSet, BaseLinkView view) {
        if (controller != null) controller.updateMediaStates(mediaPageStateMap, pageSet, view);
    }

    public void refreshPages() {
        if (controller != null) controller.refreshPages();
    }

    public HashSet<Integer> getSelectedPages() {
        HashSet<Integer> pageSet = new HashSet<>();
        // This is the controller's own set, not a copy, so changes a caller makes to it alter the
        // controller's selection state.
        if (controller != null) pageSet = controller.getSelectedPages();
        return pageSet;
    }

    /**
     * Returns whether the turn was allowed; it does not move currentPage itself but asks the
     * activity to turn to currentPage + 1.
     */
    public boolean turnNextPage() {
        boolean canChange = LessonUtil.canTurnPage(true, pdfState.currentPage, pdfState.pageCount);
        if (canChange) {
            int nextPage = pdfState.currentPage + 1;
            activity.turnToPage(nextPage);
        }
        return canChange;
    }

    public void toggleCurrentPage() {
        toggleSelection(pdfState.currentPage);
    }

    public void pauseMediaPages() {
        if (controller != null) controller.pauseMedia();
    }

    public void resumePages() {
        if (controller != null) controller.resumePages();
    }

    public void stopPages() {
        if (controller != null) controller.stopPages();
    }

    public void clearPageViews() {
        if (controller != null) controller.clearPages();
    }

    public void recyclePages() {
        if (controller != null) controller.recyclePages();
    }

    public GestureListener getGestureListener() {
        if (gestureListener == null) gestureListener = new GestureListener();
        return gestureListener;
    }

    public BaseLinkView findMediaView(MediaControlItem item) {
        BaseLinkView linkView = null;
        if (controller != null) linkView = controller.findMediaView(item);
        return linkView;
    }

    /**
     * Needs setupRecycler to have run, because adapter is used without a null check.
     */
    public void updateLayout() {
        updateBottomMargin();
        adapter.setPageCount(pdfState.pageCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * Status 2 keeps the screen on with no timeout, and status 1 keeps it on for 240000 ms. Both
     * cancel any earlier timer first, so only the latest timeout can clear the flag. Any other
     * status changes nothing and leaves an existing timer running.
     */
    public void setScreenMode(int status) {
        switch (status) {
            case 2:
                // keep the screen on
                if (hideScreenRunnable != null) handler.removeCallbacks(hideScreenRunnable);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 1:
                // keep the screen on for four minutes
                if (hideScreenRunnable != null) handler.removeCallbacks(hideScreenRunnable);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                hideScreenRunnable = new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                };
                handler.postDelayed(hideScreenRunnable, 4 * 60 * 1000);
                break;
        }
    }

    public void startPage(int i) {
        if (controller != null) controller.startPage(i);
    }

    public void pausePage(int i) {
        if (controller != null) controller.pausePage(i);
    }

    /**
     * 滚动至指定页, 实际id page != position
     */
    public void scrollToPage(int page) {
        // Invalid pages are ignored silently. Page 5 maps to adapter position 4.
        if (!LessonUtil.isValidPage(pdfState.pageCount, page)) return;
        int position = page - 1;
        int last = layoutManager.findFirstVisibleItemPosition();
        // When the target is already the first visible item there is nothing to scroll, so the
        // current-page update is run directly as if a downward scroll had ended.
        if (last == position) {
            if (controller != null) controller.updateOnScroll(ScrollListener.SCROLL_DOWN);
        } else {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public boolean isPageSelected(int page) {
        return controller != null && controller.isPageSelected(page);
    }

    public void resetPage(int i) {
        if (controller != null) controller.resetPage(i);
    }

    /**
     * Passes taps, long presses and swipes to the viewer callback and asks the controller whether
     * a page view consumes a tap first; scale, scroll, fling and gesture start/end events are
     * ignored.
     */
    public class GestureListener implements ViewerBookGestureDetectorView.GestureCallback {

        @Override
        public boolean interceptTap(float x, float y) {
            // Returns false when there is no controller, so the tap then goes to normal handling.
            return controller != null && controller.interceptTap(x, y);
        }

        @Override
        public boolean interceptDoubleTap(float x, float y) {
            return controller != null && controller.interceptDoubleTap(x, y);
        }

        @Override
        public void onScale(float scale, float focusX, float focusY) {
        }

        @Override
        public void onSingleTap(float x, float y) {
            if (viewerCallback != null) viewerCallback.onPageTap();
        }

        @Override
        public void onDoubleTap(float x, float y) {
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (viewerCallback != null) viewerCallback.onPageLongPress();
        }

        @Override
        public void onScroll(float x, float y) {
        }

        @Override
        public void onFling(float x, float y) {
        }

        @Override
        public void onGestureStart() {
        }

        @Override
        public void onScaleBegin() {
        }

        @Override
        public void onSwipe() {
            if (viewerCallback != null) viewerCallback.onPageSwipe();
        }

        @Override
        public void onScaleEnd() {
        }

        @Override
        public void onGestureEnd() {
        }
    }

    /**
     * Keeps three sets of 1-based page numbers. selectedPages is filled by addSelectedPage and is
     * used for tap interception and the page lists sent to the callback. visiblePages limits which
     * holders getPageView will return. pendingPages is the subset of visible pages whose content
     * has been loaded. Most mutating methods are synchronized on the controller, and the loops
     * over the sets lock the same monitor.
     */
    public class TurningController {
        private HashSet<Integer> selectedPages;
        private HashSet<Integer> visiblePages;
        private HashSet<Integer> pendingPages;

        /**
         * Starts at -1 so the first updateOnScroll that finds a real page always counts as a page
         * change.
         */
        private int lastPageIndex = -1;

        public TurningController() {
            selectedPages = new HashSet<>();
            visiblePages = new HashSet<>();
            pendingPages = new HashSet<>();
        }

        public synchronized void clear() {
            selectedPages.clear();
            visiblePages.clear();
            pendingPages.clear();
        }

        public synchronized void addSelectedPage(int pageIndex) {
            selectedPages.add(pageIndex);
            updateCurrentPage();
        }

        public synchronized void addVisiblePage(int pageIndex) {
            visiblePages.add(pageIndex);
        }

        /**
         * Dropping the page from pendingPages as well means its content is loaded again the next
         * time it becomes visible.
         */
        public synchronized void removeVisiblePage(int pageIndex) {
            visiblePages.remove(pageIndex);
            pendingPages.remove(pageIndex);
        }

        /**
         * Not synchronized and not copied, so callers share the live set.
         */
        public HashSet<Integer> getSelectedPages() {
            return selectedPages;
        }

        /**
         * Both arguments to PdfPageHelper.notifyPageChanged are the current page.
         */
        public synchronized void changeCurrentPage(int pageIndex) {
            setCurrentPage(pageIndex);
            boolean contain = isPageActive(pdfState.currentPage);
            if (viewerCallback != null) viewerCallback.setBookmarkState(contain);
            PdfPageHelper.notifyPageChanged(pdfState.currentPage, pdfState.currentPage);
        }

        /** @param scrollStatus {@link ScrollListener#SCROLL_IDE},
         {@link ScrollListener#SCROLL_TOP} or {@link ScrollListener#SCROLL_DOWN}
         */
        public void updateOnScroll(int scrollStatus) {
            synchronized (TurningController.this) {
                if (recyclerView != null) {
                    // Visible pages not yet loaded. A page whose holder is not found stays out of
                    // pendingPages, so it is retried on the next call.
                    HashSet<Integer> removePendingPages = LessonUtil.subtract(visiblePages, pendingPages);
                    if (!removePendingPages.isEmpty()) {
                        for (int i : removePendingPages) {
                            // Finds only holders whose adapter item id is the page minus one, and
                            // casts them to TurningPageView.
                            TurningPageView view = (TurningPageView) recyclerView.findViewHolderForItemId((long) (i - 1));
                            if (view != null) {
                                view.loadContent();
                                pendingPages.add(i);
                            }
                        }
                    }

                    int refreshPageIndex = calculatePageIndex(scrollStatus);

                    // An explicit jump overrides the position-based result with targetPage.
                    if (activity.pageJumped) {
                        refreshPageIndex = pdfState.targetPage;
                    }

                    // A result of -1 means no items are laid out, and then the current page is
                    // left unchanged.
                    if (refreshPageIndex != -1 && (activity.pageJumped || pdfState.currentPage != refreshPageIndex)) {
                        setCurrentPage(refreshPageIndex);
                    }

                    boolean resetCurrentPage = true;
                    boolean isTheSamePage = lastPageIndex == refreshPageIndex;
                    // Bookmark state and the PdfPageHelper notice are skipped only when the
                    // computed page equals the previous call's result and no jump happened; for
                    // example, 5 followed by 5 skips them, while 5 followed by 6 sends them.
                    if (isTheSamePage && !activity.pageJumped) resetCurrentPage = false;

                    lastPageIndex = refreshPageIndex;

                    if (resetCurrentPage) {
                        boolean contain = isPageActive(pdfState.currentPage);
                        if (viewerCallback != null) viewerCallback.setBookmarkState(contain);
                        PdfPageHelper.notifyPageChanged(pdfState.currentPage, pdfState.currentPage);
                    }

                    // Sends the selected pages that pass LessonUtil.isSelectablePage, plus a list
                    // that holds the current page when it passes the same check and is empty
                    // otherwise.
                    if (viewerCallback != null) {
                        HashSet<Integer> localSet = new HashSet<>();
                        for (int presentSelectedPage : selectedPages) {
                            if (LessonUtil.isSelectablePage(pdfState.bookId, presentSelectedPage, pdfState.lessonMode, pdfState.pageCount)) {
                                localSet.add(presentSelectedPage);
                            }
                        }
                        ArrayList<Integer> previousSelectedList = new ArrayList<>();
                        if (LessonUtil.isSelectablePage(pdfState.bookId, pdfState.currentPage, pdfState.lessonMode, pdfState.pageCount)) {
                            previousSelectedList.add(pdfState.currentPage);
                        }
                        viewerCallback.refreshPagesAndChapters(localSet, previousSelectedList);
                    }
                    // The jump flag is consumed here, so only the first update after a jump uses
                    // targetPage.
                    activity.pageJumped = false;
                }
            }
        }

        public void pausePage(int pageIndex) {
            TurningPageView view = getPageView(pageIndex);
            if (view != null) view.pause();
        }

        public void stopPages() {
            synchronized (TurningController.this) {
                for (int pageIndex : visiblePages) {
                    TurningPageView view = getPageView(pageIndex);
                    if (view != null) view.stop();
                }
            }
        }

        public void startPage(int pageIndex) {
            TurningPageView view = getPageView(pageIndex);
            if (view != null) view.start();
        }

        public void clearPages() {
            synchronized (TurningController.this) {
                for (int pageIndex : visiblePages) {
                    TurningPageView view = getPageView(pageIndex);
                    if (view != null) view.clear();
                }
            }
        }

        public void recyclePages() {
            synchronized (TurningController.this) {
                for (int pageIndex : visiblePages) {
                    TurningPageView view = getPageView(pageIndex);
                    if (view != null) view.recycle();
                }
            }
        }

        public synchronized void resetPage(int pageIndex) {
            TurningPageView view = getPageView(pageIndex);
            if (view != null) {
                view.reset();
            }
        }

        public boolean isPageSelected(int pageIndex) {
            return selectedPages.contains(pageIndex);
        }

        public void updateCompositeRate(int pageIndex, int alpha) {
            TurningPageView view = getPageView(pageIndex);
            if (view != null) view.updateCompositeRate(alpha, pageIndex);
        }

        public void setLessonSelected(int pageIndex, boolean add) {
            TurningPageView view = getPageView(pageIndex);
            if (view != null) view.setLessonSelected(add);
        }

        /**
         * The link view is looked up before view.recycle() runs, because recycling comes last.
         */
        public synchronized void removeSelectedPage(TurningPageView view) {
            selectedPages.remove(view.pageNumber);
            updateCurrentPage();

            if (viewerCallback != null) {
                MediaControlItem item = viewerCallback.getMediaControlItem();
                // When the callback's active media item is on the current page, that item's link
                // view is passed to onLinkClicked.
                if (item != null && item.pageIndex == pdfState.currentPage) {
                    BaseLinkView localLinkView = view.findMediaView(item);
                    if (localLinkView != null) viewerCallback.onLinkClicked(localLinkView);
                }
            }
            view.recycle();
        }

        /**
         * Returns null for pages outside visiblePages as well as for holders the RecyclerView
         * cannot find, so every caller null-checks the result.
         */
        private synchronized TurningPageView getPageView(int pageIndex) {
            TurningPageView view = null;
            if (visiblePages.contains(pageIndex)) {
                view = (TurningPageView) recyclerView.findViewHolderForItemId((long) (pageIndex - 1));
            }
            return view;
        }

        /**
         * Repeats the page choice of updateOnScroll using the listener's last direction, but sends
         * no bookmark or PdfPageHelper notice; scrollListener must already exist.
         */
        private synchronized void updateCurrentPage() {
            int centerPage = calculatePageIndex(scrollListener.scrollStatus);

            if (activity.pageJumped) {
                centerPage = pdfState.targetPage;
            }

            if (centerPage != -1 && (activity.pageJumped || pdfState.currentPage != centerPage)) {
                setCurrentPage(centerPage);
            }
        }

        /**
         * 设置当前页数
         */
        private void setCurrentPage(int pageIndex) {
            // Worked out before the assignment so the callbacks below can tell a real change from
            // a repeat.
            boolean effectCurrentPage = pdfState.currentPage != pageIndex;
            pdfState.currentPage = pageIndex;
            pdfState.nextPage = pdfState.currentPage + 1;
            // Setting targetPage too makes calculatePageIndex prefer this page later while it
            // stays within the visible range.
            pdfState.targetPage = pageIndex;
            // A page-read event is recorded on every call, even when the page did not change.
            ReadStatistic.onPageRead(pdfState.bookId, pdfState.book.companyId, pdfState.currentPage, pdfState.openTime, pdfState.book.type);
            if (viewerCallback != null) {
                viewerCallback.refreshPageInfo();
                // refreshPageInfo runs on every call, but onPageChanged and refreshPages run only
                // when the page actually changed.
                if (effectCurrentPage) {
                    viewerCallback.onPageChanged();
                    HashSet<Integer> localSet = new HashSet<>();
                    for (int presentSelectedPage : selectedPages) {
                        if (LessonUtil.isSelectablePage(pdfState.bookId, presentSelectedPage, pdfState.lessonMode, pdfState.pageCount))
                            localSet.add(presentSelectedPage);
                    }
                    viewerCallback.refreshPages(localSet);
                }
            }
        }

        /**
         * 计算当前页数
         */
        private int calculatePageIndex(int scrollStatus) {
            // Returns a 1-based page from 0-based positions, or -1 when either the first or the
            // last visible position is missing.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            int pageNumber = -1;

            if (first != -1 && last != -1) {
                View firstView = layoutManager.findViewByPosition(first);
                View lastView = layoutManager.findViewByPosition(last);
                int firstViewBottom = layoutManager.getDecoratedBottom(firstView);
                int lastViewTop = layoutManager.getDecoratedTop(lastView);

                // By default the page is the one whose item is topmost on screen.
                int tempPage = first + 1;

                // A targetPage that is on screen wins; with first = 2 and last = 4 (pages 3 to 5),
                // a targetPage of 4 gives 4 and a targetPage of 7 keeps 3.
                if (tempPage <= pdfState.targetPage && pdfState.targetPage <= last + 1) {
                    tempPage = pdfState.targetPage;
                }

                if (scrollStatus == ScrollListener.SCROLL_IDE || scrollStatus == ScrollListener.SCROLL_DOWN) {
                    // Example: first = 3, so page 4, with its bottom at 150 px and a threshold of
                    // 200 px: page 4 has nearly gone off the top, so this yields page 5, the next
                    // item's page. This needs at least two items in range.
                    if (firstViewBottom <= flipThreshold && last > first) {//判定第一页
                        tempPage = first + 2;
                    }
                } else if (scrollStatus == ScrollListener.SCROLL_TOP) {
                    // When moving up with no more of the last view showing than the threshold, the
                    // result is the page of the item just before the last one. For example, last =
                    // 4 gives page 4.
                    if (pdfState.viewHeight - lastViewTop <= flipThreshold && last > first) {//判定第二页
                        tempPage = last - 1 + 1;
                    }
                }

                pageNumber = tempPage;
            }
            return pageNumber;
        }

        public void refreshPages() {
            for (int pageIndex : visiblePages) {
                TurningPageView view = getPageView(pageIndex);
                if (view != null) view.refresh();
            }
        }

        /**
         * Looks up holders directly by item id, so pages outside visiblePages are updated too. A
         * page missing from the map gets a null state.
         */
        public void updateMediaStates(HashMap<Integer, MediaControlPage> mediaPageStateMap, HashSet<Integer> pageSet, BaseLinkView outLinkView) {
            if (!pageSet.isEmpty()) {
                for (int pageNumber : pageSet) {
                    TurningPageView view = (TurningPageView) recyclerView.findViewHolderForItemId((long) (pageNumber - 1));
                    MediaControlPage localState = mediaPageStateMap.get(pageNumber);
                    if (view != null) {
                        BaseLinkView linkView = null;
                        // The given link view goes only to the page its item belongs to; every
                        // other page receives null.
                        if (outLinkView != null && outLinkView.item != null && outLinkView.item.pageIndex == pageNumber) {
                            linkView = outLinkView;
                        }
                        view.updateMediaState(localState, linkView);
                    }
                }
            }
        }

        public void notifyMediaChanged(MediaControlItem item) {
            synchronized (TurningController.this) {
                for (int pos : visiblePages) {
                    TurningPageView view = getPageView(pos);
                    if (view != null) view.notifyMediaChanged(item);
                }
            }
        }

        /**
         * A null item is ignored.
         */
        public void playMedia(MediaControlItem item, boolean notRestart, MediaControlState state) {
            if (item != null) {
                TurningPageView view = getPageView(item.pageIndex);
                if (view != null) view.playMedia(item, notRestart, state);
            }
        }

        public BaseLinkView findMediaView(MediaControlItem item) {
            BaseLinkView localLinkView = null;
            TurningPageView view = getPageView(item.pageIndex);
            if (view != null) localLinkView = view.findMediaView(item);
            return localLinkView;
        }

        public void pauseMedia() {
            synchronized (TurningController.this) {
                for (int pos : visiblePages) {
                    TurningPageView view = getPageView(pos);
                    if (view != null) view.pauseMedia();
                }
            }
        }

        public void resumePages() {
            synchronized (TurningController.this) {
                for (int pos : visiblePages) {
                    TurningPageView view = getPageView(pos);
                    if (view != null) view.resume();
                }
            }
        }

        /**
         * True only when the page passes LessonUtil.isLessonPage and is also in
         * pdfState.bookmarks.
         */
        private boolean isPageActive(int pageNumber) {
            return LessonUtil.isLessonPage(pdfState.pageCount, pageNumber, pdfState.lessonMode) && pdfState.bookmarks.contains(pageNumber);
        }

        /**
         * The first selected and visible page whose view consumes the tap ends the search. HashSet
         * order is unspecified, so where views overlap it is not fixed which one is asked first.
         * The result is false when none consumes it.
         */
        public synchronized boolean interceptTap(float x, float y) {
            boolean effect = false;

            for (int pos : selectedPages) {
                TurningPageView view = getPageView(pos);
                if (view == null) continue;
                effect = view.interceptTap(x, y);
                if (effect) break;
            }
            return effect;
        }

        public boolean interceptDoubleTap(float x, float y) {
            synchronized (TurningController.this) {
                boolean effect = false;
                for (int pos : selectedPages) {
                    TurningPageView view = getPageView(pos);
                    if (view == null) continue;
                    effect = view.interceptDoubleTap(x, y);
                    if (effect) break;
                }
                return effect;
            }
        }
    }

    /**
     * Works out the net vertical direction of the current drag and, when scrolling stops, asks the
     * controller to update the current page.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        /** 无纵向滑动 */
        private static final int SCROLL_IDE = 0;
        /** 上翻页 */
        private static final int SCROLL_TOP = 1;
        /** 下翻页 */
        private static final int SCROLL_DOWN = 2;

        /**
         * The sum of dy since the last drag began; a positive total means SCROLL_DOWN, a negative
         * one SCROLL_TOP and zero SCROLL_IDE. For example, dy of 30 then -10 gives 20, which is
         * SCROLL_DOWN.
         */
        public int scrollDistance = 0;
        private int scrollStatus;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollDistance += dy;
            if (scrollDistance > 0) {
                scrollStatus = SCROLL_DOWN;
            } else if (scrollDistance < 0) {
                scrollStatus = SCROLL_TOP;
            } else {
                scrollStatus = SCROLL_IDE;
            }

            // A zero dy also runs the page update, with the downward direction.
            if (dy == 0 && controller != null) controller.updateOnScroll(SCROLL_DOWN);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 1 and 0 are RecyclerView's dragging and idle states. Settling, value 2, is ignored,
            // and scrollDistance is reset only when a drag starts, so the direction of a fling
            // carries through to idle.
            switch (newState) {
                case 1: // dragging
                    scrollDistance = 0;
                    break;
                case 0: // idle
                    if (controller != null) controller.updateOnScroll(scrollStatus);
                    break;
            }
        }
    }
}
