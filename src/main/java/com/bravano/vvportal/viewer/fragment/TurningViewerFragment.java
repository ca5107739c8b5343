/*
 * Hosts a page-turning book viewer: a ViewPager shows one page or a two-page spread per item, a
 * shadow view slides across during turns, and a child zoom fragment sits over the current page
 * while zoomed. PageViewManager keeps the live page views in a map keyed by each spread's first
 * page and forwards lifecycle, media, touch, bookmark and note calls to them. GestureListener
 * sends touches to the zoom fragment while zooming and otherwise to the current page view. All
 * parts share the activity's PdfBookInfo, whose firstPage, secondPage, currentPage, isZooming and
 * isTurning fields steer every decision. onCreate must run before onCreateView, which reads the
 * book state, binds views, sets up zoom and posts the first page jump.
 */
package com.bravano.vvportal.viewer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.statistic.ReadStatistic;
import com.bravano.vvportal.util.LessonUtil;
import com.bravano.vvportal.viewer.callback.ViewerCallback;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;
import com.bravano.vvportal.viewer.pdf.event.ViewerFlagEvent;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlPage;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlState;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.BaseLinkView;
import com.bravano.vvportal.viewer.pdf.turning.PageAdapter;
import com.bravano.vvportal.viewer.pdf.turning.PageTransformer;
import com.bravano.vvportal.viewer.pdf.turning.PageZoomFragment;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookPager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the pager's page-change listener and as the transformer's callback, so pager scroll
 * events and turn animation frames both arrive here.
 */
public class TurningViewerFragment extends BaseFragment2 implements ViewPager.OnPageChangeListener, PageTransformer.Callback {
    private View shadowView;
    private PageZoomFragment zoomFragment;
    private ViewerBookPager viewPager;
    private FragmentManager fm;
    private BookActivity bookActivity;
    private Handler handler;
    /**
     * Holds the pending deferred update from scheduleStatisticsUpdate, so a newer page selection
     * can cancel it before it runs.
     */
    private Runnable postRunnable;
    public PageViewManager pageViewManager;
    private ZoomCallback zoomCallback;
    public GestureListener gestureListener;
    private PdfBookInfo bookState;
    /**
     * Holds the pending task that clears the keep-screen-on flag, so setKeepScreenOn can cancel or
     * restart it.
     */
    private Runnable screenOnRunnable;

    /**
     * The spread logic in this class (pairing pages, stepping by two, two note pages) applies only
     * when isDualPage is true and isRightToLeft is false; right-to-left dual mode steps one item
     * at a time like single mode.
     */
    public boolean isDualPage;
    public boolean isRightToLeft;

    private int screenWidth;

    /**
     * Read from resources in updateShadowLayout and added to each turn offset in onTransform.
     */
    private float shadowWidth;

    private float displayLeft;
    private float displayTop;
    private float displayWidth;
    private float displayHeight;
    /**
     * Equals the space to the right of the displayed page area, rounded up; onTransform subtracts
     * it from the turn offset.
     */
    private float shadowStartX;

    private ViewerCallback viewerCallback;

    public static TurningViewerFragment newInstance() {
        return new TurningViewerFragment();
    }

    /**
     * Passes the zoom fragment's events back into the fragment: zoom end leaves zoom mode, moves
     * and scales reach the page views, and a page change becomes a turn.
     */
    class ZoomCallback implements PageZoomFragment.Callback {

        @Override
        public void onZoomEnd() {
            endZoom();
        }

        @Override
        public void onZoomMove(float offsetX, float offsetY) {
            onTouchMove(offsetX, offsetY);
        }

        @Override
        public void onZoomScale(float pivotX, float pivotY, float scale) {
            scaleAllPages(scale, pivotX, pivotY);
        }

        @Override
        public void onZoomPageEvent(int page, int event, int value) {
            dispatchPageEvent(page, event, value);
        }

        @Override
        public void onZoomPageChanged(int page) {
            goToPageSmooth(page);
        }
    }

    /**
     * Every lookup goes through the map key, which is the first page of a spread, so callers
     * holding a raw page number must first map it to that first page, as findLinkView, playMedia
     * and updatePageState do.
     */
    public class PageViewManager {
        private HashMap<Integer, PageView> pageViews = new HashMap<>();

        // In dual page mode the pages are paired into spreads, otherwise each page is paired with -1.
        public void setMediaPages(HashMap<Integer, MediaControlPage> pageMap, HashSet<Integer> pageIndexSet, BaseLinkView linkView) {
            // An empty set does nothing. Trace for dual left-to-right with pages {4,5,6}: sorted
            // to [4,5,6]; if the display pages for 4 start at 3, then 3 is put in front, giving
            // [3,4,5,6]. The size is even, so pairs (3,4) and (5,6) follow. An odd list such as
            // [3,4,5] gets 6 added.
            if (!pageIndexSet.isEmpty()) {
                List<Integer> preIndexes = new ArrayList<>();
                for (int pageIndex : pageIndexSet) {
                    preIndexes.add(pageIndex);
                }
                Collections.sort(preIndexes);
                List<Integer> indexes = new ArrayList<>();

                // This test reads the activity's flags, while the rest of the class uses the
                // fragment's own isDualPage and isRightToLeft copies.
                if (bookActivity.isDualPage && !bookActivity.isRightToLeft) {
                    int firstIndex = preIndexes.get(0);
                    int displayFirstIndex = LessonUtil.getDisplayPages(isDualPage, isRightToLeft, bookState.singleFirstPage,
                            bookState.pageCount, firstIndex)[0];
                    if (firstIndex != displayFirstIndex) {
                        preIndexes.add(0, firstIndex - 1);
                    }

                    if (preIndexes.size() % 2 == 1) {
                        preIndexes.add(preIndexes.get(preIndexes.size() - 1) + 1);
                    }
                    indexes = preIndexes;
                } else {
                    // Trace for single mode with pages {2,5}: the list becomes [2,-1,5,-1], so
                    // each page is the left of a pair and its right page is looked up under -1.
                    for (int i = 0; i < preIndexes.size(); i++) {
                        indexes.add(preIndexes.get(i));
                        indexes.add(-1);
                    }
                }

                int total = indexes.size();
                for (int i = 0; i < total; i += 2) {
                    int leftPageIndex = indexes.get(i);
                    int rightPageIndex = (i + 1) < total ? indexes.get(i + 1) : -1;
                    // Only a page view registered under the left index of a pair is updated. A
                    // left index with no live view is skipped, so its media is not applied here.
                    PageView pageView = pageViews.get(leftPageIndex);
                    if (pageView != null) {
                        BaseLinkView tempLinkView = null;
                        // The link view goes only to the pair that holds its item's page, so other
                        // page views get null.
                        if (linkView != null && linkView.item != null && (linkView.item.pageIndex == leftPageIndex || linkView.item.pageIndex == rightPageIndex)) {
                            tempLinkView = linkView;
                        }
                        pageView.setMediaPages(pageMap.get(leftPageIndex), pageMap.get(rightPageIndex), tempLinkView);
                    }
                }
            }
        }

        /**
         * Media items carry their real page number, which may be the second page of a spread, so
         * it is mapped to the spread's first page before the map lookup.
         */
        public BaseLinkView findLinkView(MediaControlItem currentMedia) {
            if (currentMedia != null) {
                int actualPageIndex = LessonUtil.getDisplayPages(isDualPage, isRightToLeft, bookState.singleFirstPage,
                        bookState.pageCount, currentMedia.pageIndex)[0];
                PageView pageView = pageViews.get(actualPageIndex);
                if (pageView != null) {
                    return pageView.findLinkView(currentMedia);
                }
            }
            return null;
        }

        public void startPage(int page) {
            PageView pageView = pageViews.get(page);
            if (pageView != null) {
                pageView.onStart();
            }
        }

        public void stopPage(int page) {
            PageView pageView = pageViews.get(page);
            if (pageView != null) {
                pageView.onStop();
            }
        }

        public void hidePage(int page) {
            PageView pageView = pageViews.get(page);
            if (pageView != null) {
                pageView.onHidden();
            }
        }

        public void destroyAll() {
            // Holds the manager's monitor, which the synchronized addPageView and setScrolling
            // also take, so the map cannot be added to during this walk.
            synchronized (this) {
                Set<Integer> pages = pageViews.keySet();
                for (int page : pages) {
                    PageView pageView = pageViews.get(page);
                    if (pageView != null) {
                        pageView.onDestroyPage();
                    }
                }
            }
        }

        public void resumeAll() {
            Set<Integer> pages = pageViews.keySet();
            for (int page : pages) {
                PageView pageView = pageViews.get(page);
                if (pageView != null) {
                    pageView.onResume();
                }
            }
        }

        public void playMedia(MediaControlItem currentMedia, boolean needUpdate, MediaControlState state) {
            if (currentMedia != null) {
                int actualPageIndex = LessonUtil.getDisplayPages(isDualPage, isRightToLeft, bookState.singleFirstPage,
                        bookState.pageCount, currentMedia.pageIndex)[0];
                PageView pageView = pageViews.get(actualPageIndex);
                if (pageView != null) {
                    pageView.playMedia(currentMedia, needUpdate, state);
                }
            }
        }

        public void saveStateAll() {
            synchronized (this) {
                Set<Integer> pages = pageViews.keySet();
                for (int page : pages) {
                    PageView pageView = pageViews.get(page);
                    if (pageView != null) {
                        pageView.onSaveState();
                    }
                }
            }
        }

        public void releaseMediaAll() {
            synchronized (this) {
                Set<Integer> pages = pageViews.keySet();
                for (int page : pages) {
                    PageView pageView = pageViews.get(page);
                    if (pageView != null) {
                        pageView.onReleaseMedia();
                    }
                }
            }
        }

        public void notifyMediaChanged(MediaControlItem currentMedia) {
            synchronized (this) {
                Set<Integer> pages = pageViews.keySet();
                for (int page : pages) {
                    PageView pageView = pageViews.get(page);
                    if (pageView != null) {
                        pageView.onMediaEvent(currentMedia);
                    }
                }
            }
        }

        public void showAll() {
            Set<Integer> pages = pageViews.keySet();
            for (int page : pages) {
                PageView pageView = pageViews.get(page);
                if (pageView != null) {
                    pageView.onShown();
                }
            }
        }

        public void pausePage(int page) {
            PageView pageView = pageViews.get(page);
            if (pageView != null) {
                pageView.onPause();
            }
        }

        public RelativeLayout getPageLayout(int page) {
            PageView pageView = pageViews.get(page);
            return pageView != null ? pageView.pageLayout() : null;
        }

        // Keeps the given page and two neighbours on each side; the other page views are recycled.
        public void recycleFarPages(int prePage) {
            // Example: prePage 10 in dual left-to-right mode uses deltas 2 and 4 and keeps 6, 8,
            // 10, 12 and 14. In other modes the deltas are 1 and 2, keeping 8 to 12. Targets that
            // LessonUtil.isValidPage rejects are not kept, though that does not matter because
            // only map keys are recycled.
            synchronized (this) {

                HashSet<Integer> needSaveHidePageSet = new HashSet<>();
                HashSet<Integer> needRecycleHidePageSet = new HashSet<>();

                needSaveHidePageSet.add(prePage);

                for (int i = 0; i < 2; i++) {

                    int delta = (isDualPage && !isRightToLeft) ? (i + 1) * 2 : i + 1;

                    if (LessonUtil.isValidPage(isDualPage, isRightToLeft, bookState.singleFirstPage, bookState.pageCount, prePage + delta)) {
                        needSaveHidePageSet.add(prePage + delta);
                    }

                    if (LessonUtil.isValidPage(isDualPage, isRightToLeft, bookState.singleFirstPage, bookState.pageCount, prePage - delta)) {
                        needSaveHidePageSet.add(prePage - delta);
                    }
                }

                // Keys to drop are first copied into their own set, because recyclePage removes
                // from pageViews and removing while walking its key set would throw
                // ConcurrentModificationException.
                Set<Integer> hidePageSet = pageViews.keySet();
                for (Integer hidePageIndex : hidePageSet) {
                    if (!needSaveHidePageSet.contains(hidePageIndex)) {
                        needRecycleHidePageSet.add(hidePageIndex);
                    }
                }

                for (Integer recyclePageIndex : needRecycleHidePageSet) {
                    recyclePage(recyclePageIndex);
                }
            }
        }

        /**
         * An unknown index does nothing. When the current media item's page matches the current
         * firstPage in any mode, or the secondPage in dual left-to-right mode, the link view found
         * in this page view is handed to onLinkClicked before the view is recycled. The view is
         * then removed from the map.
         */
        public void recyclePage(int pageIndex) {
            synchronized (this) {
                PageView pageView = pageViews.get(pageIndex);
                if (pageView != null) {
                    if (viewerCallback != null) {
                        MediaControlItem currentMedia = viewerCallback.getMediaControlItem();
                        if (currentMedia != null) {
                            BaseLinkView currentLinkView = null;
                            // Because && binds tighter than ||, the firstPage match works in every
                            // mode and the secondPage match only in dual left-to-right mode.
                            if ((isDualPage && !isRightToLeft) &&
                                    ((currentMedia.pageIndex == bookState.firstPage || currentMedia.pageIndex == bookState.secondPage)) ||
                                    currentMedia.pageIndex == bookState.firstPage) {
                                currentLinkView = pageView.findLinkView(currentMedia);
                            }

                            if (currentLinkView != null) {
                                viewerCallback.onLinkClicked(currentLinkView);
                            }
                        }
                    }
                    pageView.recycle();
                    pageViews.remove(pageIndex);
                }
            }
        }

        /**
         * Returns false when no view is registered for pageIndex, so the touch is not treated as
         * consumed.
         */
        public boolean onTouchDown(int pageIndex, float x, float y) {
            boolean consume = false;
            PageView pageView = pageViews.get(pageIndex);
            if (pageView != null) {
                consume = pageView.onTouchDown(x, y);
            }

            return consume;
        }

        public boolean onPageFling(int pageIndex, float velocityX, float velocityY) {
            boolean consume = false;
            PageView pageView = pageViews.get(pageIndex);
            if (pageView != null) {
                consume = pageView.onPageFling(velocityX, velocityY);
            }

            return consume;
        }

        public void move(int pageIndex, float x, float y) {
            PageView pageView = pageViews.get(pageIndex);
            if (pageView != null) {
                pageView.onMove(x, y);
            }
        }

        public void scale(float scale, float pivotX, float pivotY) {
            Set<Integer> pages = pageViews.keySet();
            for (int page : pages) {
                PageView pageView = pageViews.get(page);
                if (pageView != null) {
                    pageView.scale(scale, pivotX, pivotY);
                }
            }
        }

        /**
         * Returns a new set, so callers can iterate it while page views are added or recycled.
         */
        public HashSet<Integer> getPageIndexes() {
            HashSet<Integer> pageSet = new HashSet<>();
            Set<Integer> keys = pageViews.keySet();
            pageSet.addAll(keys);
            return pageSet;
        }

        public synchronized void addPageView(int pageIndex, PageView pageView) {
            pageViews.put(pageIndex, pageView);
        }

        /**
         * Only empties the map. No page view gets recycle or onDestroyPage from this call.
         */
        public void clear() {
            pageViews.clear();
        }

        public synchronized void setScrolling(int sourcePage, boolean scrolling) {
            PageView pageView = pageViews.get(sourcePage);
            if (pageView != null) {
                pageView.setScrolling(scrolling);
            }
        }

        public void clearPage(int page) {
            PageView pageView = pageViews.get(page);
            if (pageView != null) {
                pageView.clearPage();
            }
        }

        /**
         * Takes a raw page number and reaches the view by its spread's first page, while passing
         * the raw page on so the view can tell which half changed.
         */
        public void updatePageState(int state, int page) {
            int actualPageIndex = LessonUtil.getDisplayPages(isDualPage, isRightToLeft, bookState.singleFirstPage,
                    bookState.pageCount, page)[0];
            PageView pageView = pageViews.get(actualPageIndex);
            if (pageView != null) {
                pageView.updatePageState(state, page);
            }
        }

        public void dispatchPageEvent(int page, int event, int value) {
            PageView pageView = pageViews.get(page);
            if (pageView != null) {
                pageView.onPageEvent(event, value);
            }
        }

        public void showBookmark(int page, int bookmarkPage, boolean marked) {
            PageView pageView = pageViews.get(page);
            if (pageView != null) {
                pageView.showBookmark(bookmarkPage, marked);
            }
        }
    }

    /**
     * Callbacks PageViewManager invokes on each registered page view, covering media, touch, zoom
     * scaling, bookmarks, lifecycle and recycling.
     */
    public interface PageView {

        void setMediaPages(MediaControlPage leftPage, MediaControlPage rightPage, BaseLinkView linkView);

        boolean onTouchDown(float x, float y);

        boolean onPageFling(float velocityX, float velocityY);

        void onMove(float x, float y);

        void scale(float scale, float pivotX, float pivotY);

        void updatePageState(int state, int page);

        void showBookmark(int page, boolean marked);

        void onDestroyPage();

        void onSaveState();

        void onReleaseMedia();

        void onMediaEvent(MediaControlItem currentMedia);

        void onShown();

        void onStart();

        void onStop();

        void onHidden();

        void onPageEvent(int event, int value);

        void playMedia(MediaControlItem currentMedia, boolean needUpdate, MediaControlState state);

        void onResume();

        void setScrolling(boolean scrolling);

        void clearPage();

        RelativeLayout pageLayout();

        void onPause();

        void recycle();

        BaseLinkView findLinkView(MediaControlItem currentMedia);
    }

    public class GestureListener implements ViewerBookGestureDetectorView.Callback {
        GestureListener() {
        }

        @Override
        public boolean onTouchDown(float x, float y) {
            // While zooming, the zoom fragment gets the touch. Otherwise the page view under the
            // current firstPage does. Returns false when the needed target is missing.
            if (bookState.isZooming) {
                if (zoomFragment != null) {
                    return zoomFragment.onTouchDown(x, y);
                }
            } else {
                if (pageViewManager != null) {
                    return pageViewManager.onTouchDown(bookState.firstPage, x, y);
                }
            }
            return false;
        }

        @Override
        public boolean onPageFling(float velocityX, float velocityY) {
            if (pageViewManager != null) {
                return pageViewManager.onPageFling(bookState.firstPage, velocityX, velocityY);
            }
            return false;
        }

        @Override
        public void onScale(float factor, float offsetX, float offsetY) {
            if (zoomFragment != null) {
                zoomFragment.onScale(factor, offsetX, offsetY);
            }
        }

        @Override
        public void onFling(float velocityX, float velocityY) {
            if (zoomFragment != null) {
                zoomFragment.onFling(velocityX, velocityY);
            }
        }

        @Override
        public void onDrag(float velocityX, float velocityY) {
            // A drag enters zoom mode first, so the zoom fragment is shown and the pager disabled
            // before it handles the drag. beginZoom does nothing if already zooming.
            beginZoom();
            if (zoomFragment != null) {
                zoomFragment.onDrag(velocityX, velocityY);
            }
        }

        @Override
        public void onScroll(float dx, float dy) {
            // Scrolling enters zoom mode the same way as onDrag.
            beginZoom();
            if (zoomFragment != null) {
                zoomFragment.onScroll(dx, dy);
            }
        }

        @Override
        public void onScrollEnd() {
            if (zoomFragment != null) {
                zoomFragment.onScrollEnd();
            }
        }

        @Override
        public void onTap(float x, float y) {
            // The tap reaches the zoom fragment whenever it exists, and the viewer callback hears
            // about every tap, zoomed or not.
            if (zoomFragment != null) {
                zoomFragment.onTap(x, y);
            }

            if (viewerCallback != null) {
                viewerCallback.onPageTap();
            }
        }

        @Override
        public void onLongPress() {
            if (viewerCallback != null) {
                viewerCallback.onPageLongPress();
            }
        }

        @Override
        public void onTouch(MotionEvent e) {
            if (viewerCallback != null) {
                viewerCallback.onPageTouch();
            }
        }

        @Override
        public void onFlipPrevious() {
            turnPrevious();
        }

        @Override
        public void onFlipNext() {
            turnNext();
        }

        @Override
        public void onFlingEnd() {
            if (zoomFragment != null) {
                zoomFragment.onFlingEnd();
            }
        }
    }

    private void dispatchPageEvent(int page, int event, int value) {
        if (pageViewManager != null) {
            pageViewManager.dispatchPageEvent(page, event, value);
        }
    }

    /**
     * page picks the page view (the current spread's first page), and sourcePage is the bookmarked
     * page it should show as marked or unmarked.
     */
    private void dispatchPageFlag(int page, int sourcePage, boolean flag) {
        if (pageViewManager != null) {
            pageViewManager.showBookmark(page, sourcePage, flag);
        }
    }

    private void setPageItem(boolean tag, int newIndex, int currentIndex) {

        // The one-argument setCurrentItem is used whatever tag is. When the item changes the pager
        // calls onPageSelected, which runs turnToPage with tag true.
        viewPager.setCurrentItem(newIndex);

        // The first item and the current item are turned to directly.
        if ((tag && (newIndex == 0 || currentIndex == newIndex))) {
            // No selection event fires when the item does not change, so turnToPage runs here.
            // Passing false means the activity's skipPageSelected flag cannot suppress it.
            turnToPage(newIndex, false);
        }
    }

    private boolean isPageChanged(int[] pageArray) {
        // Example in dual left-to-right mode: currentPage 5 and a new spread [4,5] give false,
        // since the reader still sees page 5. In other modes only the first page is compared.
        return (isDualPage && !isRightToLeft) ? (bookState.currentPage != pageArray[0] && bookState.currentPage != pageArray[1]) : (bookState.currentPage != pageArray[0]);
    }

    private void updateShadowLayout() {
        // The layout params are changed in place and no new layout is requested here. The shadow
        // is as tall as the display area and gets its top offset as both top and bottom margin.
        shadowWidth = getResources().getDimension(R.dimen.viewer_page_shadow_width);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
        layoutParams.height = (int) displayHeight;
        layoutParams.topMargin = (int) displayTop;
        layoutParams.bottomMargin = (int) displayTop;
        // Example: screenWidth 1080, displayLeft 40 and displayWidth 1000 give ceil(40) = 40.
        shadowStartX = (float) Math.ceil(screenWidth - displayLeft - displayWidth);
    }

    private void beginZoom() {

        // The isZooming check keeps beginZoom idempotent. Repeated drag and scroll events only set
        // up zoom once.
        if (!bookState.isZooming) {
            bookState.isZooming = true;
            showZoomFragment();
            updateZoomPage();
            refreshBookmarkState();

            if (viewPager != null) {
                // Disabling the pager stops swipes from turning pages under the zoom overlay, and
                // the turn shadow is hidden.
                viewPager.setEnabled(false);
                shadowView.setAlpha(0.0f);
            }

        }
    }

    private void updateZoomPage() {
        if (zoomFragment != null) {
            zoomFragment.setPage(bookState.firstPage);
        }
    }

    private void endZoom() {
        // isTurning is cleared as well, so a turn cut short by zooming does not leave the flag
        // set.
        bookState.isZooming = false;
        bookState.isTurning = false;
        hideZoomFragment();
        refreshBookmarkState();

        if (viewPager != null) {
            viewPager.setEnabled(true);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    private void hideZoomFragment() {
        // Needs zoomFragment to be set, which ensureZoomFragment in setupPageViewer does. The
        // commit is only scheduled, so the hide applies later.
        fm.beginTransaction().hide(zoomFragment).commit();
        zoomFragment.onZoomHidden();
        hideZoomAndUpdate();
    }

    private void showZoomFragment() {
        // After scheduling the show, the overlay is tied to the current page's layout through
        // showZoomOnPage.
        fm.beginTransaction().show(zoomFragment).commit();
        showZoomOnPage();
    }

    private void ensureZoomFragment() {
        if (zoomFragment == null) {
            // A zoom fragment the child fragment manager restored after recreation is found by tag
            // and reused, so no second instance is added.
            zoomFragment = (PageZoomFragment) fm.findFragmentByTag("tag_frag_viewer_zoom");
            if (zoomFragment == null) {
                zoomFragment = PageZoomFragment.newInstance();

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.rl_viewer_page_zoom, zoomFragment, "tag_frag_viewer_zoom");
                transaction.commit();
            }
        }
    }

    private int computePageIndex() {
        // Writes the starting spread and the page dimensions into the shared book state. The
        // returned first page is the page that initPageState passes to setupPagerAdapter.
        int[] pageArray = LessonUtil.getStartPages(isDualPage, isRightToLeft, bookState.singleFirstPage,
                bookState.pageCount, bookState.currentPage, bookState.jumpPage);
        bookState.firstPage = pageArray[0];
        bookState.secondPage = pageArray[1];

        float[] dimenArray = LessonUtil.calcPageDimens(bookState.pageWidth, bookState.pageHeight);
        bookState.setPageDimens(dimenArray);

        return pageArray[0];
    }

    private void setupPageViewer() {
        // adjustZoomScale runs first because it can set isZooming, and that flag picks the show or
        // hide branch below.
        adjustZoomScale();
        ensureZoomFragment();
        zoomCallback = new ZoomCallback();
        zoomFragment.setCallback(zoomCallback);

        if (bookState.isZooming) {
            showZoomFragment();

            if (viewPager != null) {
                viewPager.setEnabled(false);
                // Starting in zoom mode hides and disables the pager, so only the zoom overlay
                // shows. endZoom makes the pager visible again.
                viewPager.setVisibility(View.INVISIBLE);
            }

        } else {
            hideZoomFragment();
        }
    }

    private boolean canZoomNow() {
        // Mode 1 defers to the device check, 2 never allows zoom, 3 allows it outside preview, 4
        // needs zoomAllowed and no preview. Any other value allows zoom.
        switch (bookState.zoomMode) {
            case 1:
                return DeviceUtil.isZoomAvailable();
            case 2:
                return false;
            case 3:
                return !bookActivity.isPreview;
            case 4:
                return bookState.zoomAllowed && !bookActivity.isPreview;
        }
        return true;
    }

    private void adjustZoomScale() {
        // Automatic zoom is only applied for dual right-to-left books with autoZoom set and
        // zooming currently allowed.
        if (canZoomNow() && isDualPage && isRightToLeft && bookState.autoZoom) {
            // The scale is fitWidth over displayWidth, held between 1 and 4. Example: 1500 over
            // 1000 gives 1.5, which turns zoom on and raises a lower zoomScale to 1.5. A larger
            // existing zoomScale is kept, never lowered.
            float zoomScale = Math.max(bookState.fitWidth / bookState.displayWidth, 1.0f);
            zoomScale = Math.min(zoomScale, 4.0f);
            if (zoomScale > 1.0f) {
                if (!bookState.isZooming) {
                    bookState.isZooming = true;
                }
                if (bookState.zoomScale < zoomScale) {
                    bookState.zoomScale = zoomScale;
                }
            }
        }
    }

    private void turnToPage(int page, boolean tag) {
        // A selection event (tag true) is skipped once when the activity sets skipPageSelected.
        // Direct calls with tag false always run. The flag is cleared after either path.
        if (!bookActivity.skipPageSelected || !tag) {
            scheduleStatisticsUpdate(page);

            if (bookState.isZooming) {
                showZoomOnPage();
            }
        }
        bookActivity.skipPageSelected = false;
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.vp_viewer_book);
        shadowView = view.findViewById(R.id.iv_page_shadow);
    }

    private void initPageState(int page) {
        // The zoom fragment is set up before the adapter, because the adapter setup posts
        // goToPageAnimated, and that can reach zoomFragment.resetZoomScale through
        // hideZoomAndUpdate.
        setupPageViewer();
        setupPagerAdapter(page);
        shadowView.setAlpha(0.0f);

        // updateShadowLayout reads these four values, so they are set first.
        displayLeft = bookState.displayLeft;
        displayTop = bookState.displayTop;
        displayWidth = bookState.displayWidth;
        displayHeight = bookState.displayHeight;
        updateShadowLayout();
    }

    @Override
    public void onPageSelected(int pageIndex) {
        turnToPage(pageIndex, true);
    }

    public void turnPrevious() {
        // Steps back one spread (two pages) in dual left-to-right mode and one page otherwise.
        // goToPage ignores targets that LessonUtil.isValidPage rejects, so turning before the
        // start does nothing.
        int expectPage = (isDualPage && !isRightToLeft) ? bookState.firstPage - 2 : bookState.firstPage - 1;
        goToPageSmooth(expectPage);
    }

    public void turnNext() {
        // Same stepping as turnPrevious but forward, and a target past the end is ignored the same
        // way.
        int expectPage = (isDualPage && !isRightToLeft) ? bookState.firstPage + 2 : bookState.firstPage + 1;
        goToPageSmooth(expectPage);
    }

    @Override
    public void onTransform(View page, float position) {
        shadowView.setAlpha(1.0F);
        // The shadow follows the transform position offset by its own width and the right-hand
        // margin. Example: position 200, shadowWidth 30 and shadowStartX 40 give 190.
        float translationX = position + shadowWidth - shadowStartX;
        shadowView.setTranslationX(translationX);
    }

    @Override
    public void onTransformFinished() {
        shadowView.setAlpha(0.0f);
        // This is one of the places that clears the isTurning flag goToPage sets. endZoom also
        // clears it.
        bookState.isTurning = false;
    }

    @Override
    protected void onContextAttached(Context context) {
        // The cast requires the host to be a BookActivity. Any other host throws
        // ClassCastException here.
        bookActivity = (BookActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
        // The handler is made on the thread running onCreate, and all posted work (the first page
        // jump, deferred page updates, the screen timer) runs on that thread.
        handler = new Handler();
        pageViewManager = new PageViewManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_turning_left_right, container, false);
        // bookState must be set before computePageIndex, which reads and writes it. The dual-page
        // choice comes from the device, and the reading direction comes from the book.
        bookState = bookActivity.bookInfo;
        screenWidth = DeviceUtil.getDisplayMetrics().widthPixels;
        isDualPage = DeviceUtil.isDoublePageLayout();
        isRightToLeft = bookState.rightToLeft;
        int page = computePageIndex();

        bindViews(view);
        initPageState(page);

        return view;
    }

    @Override
    public void onDestroy() {
        viewerCallback = null;
        viewPager = null;
        // Removes every pending task on this handler: the first page jump, the deferred page
        // update and the screen-on timer. None of them can run after destroy.
        handler.removeCallbacksAndMessages(null);
        if (pageViewManager != null) {
            pageViewManager.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        viewPager.setVisibility(View.INVISIBLE);
        super.onStop();
    }

    @Override
    public void onDetach() {
        bookActivity = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole book state is stored as a Serializable under KEY_BOOK_STATE.
        outState.putSerializable("KEY_BOOK_STATE", bookState);
        super.onSaveInstanceState(outState);
    }

    public void setViewerCallback(ViewerCallback callBack) {
        this.viewerCallback = callBack;
    }

    public RelativeLayout currentPageLayout() {
        if (pageViewManager != null) {
            return pageViewManager.getPageLayout(bookState.firstPage);
        }
        return null;
    }

    public GestureListener gestureListenerInstance() {
        // Created on first use and then reused, so every gesture view shares one listener.
        if (gestureListener == null) {
            gestureListener = new GestureListener();
        }
        return gestureListener;
    }

    public void showZoomOnPage() {
        // The page layout comes from the current firstPage and is null when no page view is
        // registered for it.
        RelativeLayout currentPageLayout = currentPageLayout();
        zoomFragment.showOn(currentPageLayout);
    }

    public void scaleAllPages(float factor, float offsetX, float offsetY) {
        if (pageViewManager != null) {
            pageViewManager.scale(factor, offsetX, offsetY);
        }
    }

    public void onTouchMove(float offsetX, float offsetY) {
        if (pageViewManager != null) {
            pageViewManager.move(bookState.firstPage, offsetX, offsetY);
        }
    }

    public BaseLinkView findLinkView(MediaControlItem currentMedia) {
        if (pageViewManager != null) {
            return pageViewManager.findLinkView(currentMedia);
        }
        return null;
    }

    /**
     * Starts the page view registered under position. notifyPageShown does the same.
     */
    public void onPageEvent(int position) {
        if (pageViewManager != null) {
            pageViewManager.startPage(position);
        }
    }

    public void updatePageState(int page, int state) {
        if (pageViewManager != null) {
            // The arguments are passed on in swapped order to match the manager's (state, page)
            // signature.
            pageViewManager.updatePageState(state, page);
        }
    }

    public void toggleBookmarkCurrent() {
        toggleBookmark(bookState.currentPage);
    }


    public void refreshBookmarkState() {
        int paperIndex = bookState.currentPage;
        // isPageMarked also pushes the flag to the current page view, so the page and the
        // callback's bookmark control are updated together.
        boolean marked = isPageMarked(paperIndex);
        if (viewerCallback != null) {
            viewerCallback.setBookmarkState(marked);
        }
    }

    public void hideZoomAndUpdate() {
        // Resets the zoom scale and pauses the current page view. isZooming is left unchanged.
        zoomFragment.resetZoomScale();
        onCurrentPageChanged();
    }

    public void onCurrentPageChanged() {
        if (pageViewManager != null) {
            pageViewManager.pausePage(bookState.firstPage);
        }
    }

    public boolean turnIfNeeded() {
        // Asks LessonUtil whether the current first page needs a turn, turns to the target it
        // gives if so, and tells the caller whether a turn started.
        boolean isInterval = LessonUtil.needsTurn(true, isDualPage, isRightToLeft, bookState.singleFirstPage,
                bookState.pageCount, bookState.firstPage);
        if (isInterval) {
            int preIndex = LessonUtil.getTurnTarget(true, isDualPage, isRightToLeft, bookState.firstPage);
            goToPageSmooth(preIndex);
        }
        return isInterval;
    }

    private void toggleBookmark(int page) {
        // Pages that LessonUtil.isPageReadable rejects are ignored. For the rest, the page view
        // and the callback are updated before the bookmark collection changes.
        if (LessonUtil.isPageReadable(bookState.pageCount, page, bookState.freePageCount)) {
            if (bookState.bookmarks.contains(page)) {
                dispatchPageFlag(bookState.firstPage, page, false);

                if (viewerCallback != null) {
                    viewerCallback.setBookmarkState(false);
                }

                // Boxing picks the remove(Object) overload, so the page number is removed by value
                // and never used as a position.
                bookState.bookmarks.remove(Integer.valueOf(page));
                BookLauncher.getInstance().updateReadingStateAsync(page, bookState.bookId, bookState.userId);

                // Removing a bookmark reports 1 to the statistics call, and adding one reports 2.
                ReadStatistic.onBookmarkChanged(bookState.bookId, bookState.book.companyId, page, bookState.openTime, 1);
            } else {

                dispatchPageFlag(bookState.firstPage, page, true);

                if (viewerCallback != null) {
                    viewerCallback.setBookmarkState(true);
                }

                bookState.bookmarks.add(Integer.valueOf(page));
                BookLauncher.getInstance().updateLessonStateAsync(page, bookState.bookId, bookState.userId);

                ReadStatistic.onBookmarkChanged(bookState.bookId, bookState.book.companyId, page, bookState.openTime, 2);
            }
        }
    }

    private boolean isPageMarked(int page) {
        boolean isMarked = false;

        // A page counts as marked only if it is readable and bookmarked. The current page view
        // gets the result either way.
        if (LessonUtil.isPageReadable(bookState.pageCount, page, bookState.freePageCount)
                && bookState.bookmarks.contains(page)) {
            isMarked = true;
        }
        dispatchPageFlag(bookState.firstPage, page, isMarked);

        return isMarked;
    }


    public void notifyMediaChanged(MediaControlItem currentMedia) {
        if (pageViewManager != null) {
            pageViewManager.notifyMediaChanged(currentMedia);
        }
    }

    public void notifyPageHidden(int page) {
        if (pageViewManager != null) {
            pageViewManager.hidePage(page);
        }
    }

    public void notifyPageShown(int page) {
        if (pageViewManager != null) {
            pageViewManager.startPage(page);
        }
    }

    public void playMedia(MediaControlItem currentMedia, boolean needUpdate, MediaControlState state) {
        if (pageViewManager != null) {
            pageViewManager.playMedia(currentMedia, needUpdate, state);
        }
    }

    public void setMediaPages(HashMap<Integer, MediaControlPage> pageMap, HashSet<Integer> pageIndexSet, BaseLinkView linkView) {
        if (pageViewManager != null) {
            pageViewManager.setMediaPages(pageMap, pageIndexSet, linkView);
        }
    }

    public void onPageViewsResume() {
        if (pageViewManager != null) {
            pageViewManager.resumeAll();
        }
    }

    public void onPageViewsPause() {
        if (pageViewManager != null) {
            // Pausing the page views releases media on every registered page, and stopping them
            // (onPageViewsStop) saves each view's state.
            pageViewManager.releaseMediaAll();
        }
    }

    public void onPageViewsStop() {
        if (pageViewManager != null) {
            pageViewManager.saveStateAll();
        }
    }

    public void onPageViewsDestroy() {
        if (pageViewManager != null) {
            pageViewManager.destroyAll();
        }
    }

    public void refreshCurrentPages() {
        if (pageViewManager != null) {
            pageViewManager.showAll();
        }
    }

    // goToPage
    public void goToPageSmooth(int page) {
        goToPage(page, false);
    }

    public void goToPageAnimated(int page) {
        goToPage(page, true);
    }

    public void goToPage(int page, boolean smoothScroll) {
        // Targets that LessonUtil.isValidPage rejects are ignored. Far page views are recycled
        // around the target before the pager moves, so about five spreads stay live.
        if (LessonUtil.isValidPage(isDualPage, isRightToLeft, bookState.singleFirstPage, bookState.pageCount, page)) {

            if (pageViewManager != null) {
                pageViewManager.recycleFarPages(page);
            }

            int newIndex = LessonUtil.getItemIndex(isDualPage, isRightToLeft, bookState.singleFirstPage, bookState.pageCount, page);
            int currentIndex = viewPager.getCurrentItem();

            // A real item change while not zooming marks a turn in progress, which
            // onTransformFinished or endZoom clears. While zooming, the zoom scale is reset and
            // the current page paused, but zoom mode stays on.
            if (currentIndex != newIndex) {
                if (!bookState.isZooming) {
                    bookState.isTurning = true;
                }
                if (bookState.isZooming) {
                    hideZoomAndUpdate();
                }
            }

            setPageItem(smoothScroll, newIndex, currentIndex);

        }
    }

    /*
    ViewPager.OnPageChangeListener
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
            case ViewPager.SCROLL_STATE_SETTLING:
                // Dragging and settling both count as scrolling. The current page view is told and
                // a ViewerFlagEvent(true) is posted. Idle clears both.
                pageViewManager.setScrolling(bookState.firstPage, true);
                EventBus.getDefault().post(new ViewerFlagEvent(true));
                break;
            default:
                pageViewManager.setScrolling(bookState.firstPage, false);
                EventBus.getDefault().post(new ViewerFlagEvent(false));
                break;
        }
    }

    /*
    page change objects setup
    */
    private void setupPagerAdapter(int page) {
        PageAdapter adapter = new PageAdapter(fm);
        // The item count is the item index of the last page plus one. Example: if the last page
        // maps to item 5, the adapter has 6 items.
        int totalPageNumber = LessonUtil.getItemIndex(isDualPage, isRightToLeft, bookState.singleFirstPage,
                bookState.pageCount, bookState.pageCount);
        int totalPageCount = totalPageNumber + 1;
        adapter.setPageCount(totalPageCount);
        viewPager.setBookState(bookState);
        viewPager.setAdapter(adapter);
        PageTransformer pageTransformer = new PageTransformer();
        pageTransformer.setCallback(this);
        viewPager.setPageTransformer(true, pageTransformer);
        // Two items are kept on each side of the current one, matching the two neighbours
        // recycleFarPages keeps.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        // The first jump is posted to run after onCreateView returns, once the pager has its
        // adapter and listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                goToPageAnimated(page);
            }
        });
    }

    public void refreshPageAdapter() {
        if (viewPager != null) {
            int totalPageNumber = LessonUtil.getItemIndex(isDualPage, isRightToLeft, bookState.singleFirstPage,
                    bookState.pageCount, bookState.pageCount);
            // A fresh adapter rebuilds every item. The callback hears of the reset before the
            // pager returns to the stored first page.
            PageAdapter adapter = new PageAdapter(fm);
            adapter.setPageCount(totalPageNumber + 1);
            viewPager.setAdapter(adapter);

            if (viewerCallback != null) {
                viewerCallback.onAdapterReset();
            }

            goToPageAnimated(bookState.firstPage);
        }
    }

    private void scheduleStatisticsUpdate(int page) {
        int[] newPageIndex = LessonUtil.getPagesForItem(isDualPage, isRightToLeft, bookState.singleFirstPage, page);
        // isPageChanged is computed before bookState is overwritten, because it compares the
        // previous currentPage with the new spread.
        boolean isPageChanged = isPageChanged(newPageIndex);

        bookState.firstPage = newPageIndex[0];
        bookState.secondPage = newPageIndex[1];
        // currentPage is the first page when that is above 0 and the second page otherwise.
        // Example: spread [0,1] gives currentPage 1.
        bookState.currentPage = (bookState.firstPage > 0) ? bookState.firstPage : bookState.secondPage;

        ReadStatistic.onPageRead(bookState.bookId, bookState.book.companyId, bookState.firstPage, bookState.openTime, bookState.book.type);

        if (viewerCallback != null) {
            viewerCallback.hideMediaControls();
            viewerCallback.stopMedia();
            // Media controls are hidden and media stopped on every selection. The set holds the
            // current spread's pages for which LessonUtil.canShowNote allows notes, and can be
            // empty.
            HashSet<Integer> leftPageNoteRequestSet = new HashSet<>();
            if (isDualPage && !isRightToLeft) {
                if (LessonUtil.canShowNote(bookState.bookId, bookState.firstPage, bookState.freePageCount, bookState.pageCount)) {
                    leftPageNoteRequestSet.add(bookState.firstPage);
                }
                if (LessonUtil.canShowNote(bookState.bookId, bookState.secondPage, bookState.freePageCount, bookState.pageCount)) {
                    leftPageNoteRequestSet.add(bookState.secondPage);
                }

            } else {
                if (LessonUtil.canShowNote(bookState.bookId, bookState.firstPage, bookState.freePageCount, bookState.pageCount)) {
                    leftPageNoteRequestSet.add(bookState.firstPage);
                }
            }
            viewerCallback.refreshPages(leftPageNoteRequestSet);
        }
        // Cancelling the previous task debounces fast turns, so only the last selection within 500
        // ms runs the deferred work.
        if (postRunnable != null) {
            handler.removeCallbacks(postRunnable);
        }
        postRunnable = new Runnable() {
            @Override
            public void run() {
                // The task reads bookState.firstPage when it runs, so it acts on the latest
                // spread, but isPageChanged is the value captured by this call.
                if (pageViewManager != null) {
                    pageViewManager.clearPage(bookState.firstPage);
                }

                refreshBookmarkState();

                updateZoomPage();

                updatePageNotes(bookState, isPageChanged);
            }
        };
        handler.postDelayed(postRunnable, 500);
    }

    public void updatePageNotes(PdfBookInfo bookState, boolean isPageChanged) {
        // The bookState parameter shadows the field. adjustPageSet lists the current pages that
        // can show notes, and reloadPageSet lists the pages of live page views to reload.
        HashSet<Integer> reloadPageSet = new HashSet<>();
        ArrayList<Integer> adjustPageSet = new ArrayList<>();

        if (isDualPage && !isRightToLeft) {
            if (LessonUtil.canShowNote(bookState.bookId, bookState.firstPage, bookState.freePageCount, bookState.pageCount)) {
                adjustPageSet.add(bookState.firstPage);
            }
            if (LessonUtil.canShowNote(bookState.bookId, bookState.secondPage, bookState.freePageCount, bookState.pageCount)) {
                adjustPageSet.add(bookState.secondPage);
            }

            if (pageViewManager != null) {
                // Each live view's key is expanded to both pages of its spread. Results that are
                // null or not two long are skipped.
                HashSet<Integer> viewPageSet = pageViewManager.getPageIndexes();
                for (Integer pageIndex : viewPageSet) {
                    int[] truePageArray = LessonUtil.getDisplayPages(isDualPage, isRightToLeft, bookState.singleFirstPage,
                            bookState.pageCount, pageIndex);
                    if (truePageArray != null) {
                        if (truePageArray.length == 2) {
                            reloadPageSet.add(truePageArray[0]);
                            reloadPageSet.add(truePageArray[1]);
                        }
                    }
                }
            }

        } else {
            if (LessonUtil.canShowNote(bookState.bookId, bookState.firstPage, bookState.freePageCount, bookState.pageCount)) {
                adjustPageSet.add(bookState.firstPage);
                if (pageViewManager != null) {
                    // In single mode the live page indexes are reloaded only when the current page
                    // can show notes. Otherwise the reload set stays empty.
                    reloadPageSet = pageViewManager.getPageIndexes();
                }
            }
        }

        if (viewerCallback != null) {
            // Every reload page is checked again against LessonUtil.canShowNote before the
            // callback gets it.
            HashSet<Integer> filterSet = new HashSet<>();
            for (Integer page : reloadPageSet) {
                if (LessonUtil.canShowNote(bookState.bookId, page, bookState.freePageCount, bookState.pageCount)) {
                    filterSet.add(page);
                }
            }
            viewerCallback.refreshPagesAndChapters(filterSet, adjustPageSet);
        }
    }

    // 1: keep the screen on for four minutes, 2: keep the screen on.
    public void setKeepScreenOn(int mode) {
        // In mode 1, repeated calls restart the 240 000 ms (four minute) timer; mode 2 cancels it.
        // Other modes do nothing.
        switch (mode) {
            case 1:
                if (screenOnRunnable != null) {
                    handler.removeCallbacks(screenOnRunnable);
                }
                bookActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                screenOnRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // When the timer fires the flag is cleared, so the screen may turn off
                        // again.
                        bookActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                };
                handler.postDelayed(screenOnRunnable, 240 * 1000);
                break;
            case 2:
                if (screenOnRunnable != null) {
                    handler.removeCallbacks(screenOnRunnable);
                }
                // In mode 2 any pending timer is cancelled, so in this class only a later mode 1
                // call's timer clears the flag again.
                bookActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            default:
                break;
        }
    }
}
