package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Tourism.app.R;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.util.LessonUtil;
import com.bravano.vvportal.viewer.fragment.PageImageFragment;
import com.bravano.vvportal.viewer.fragment.TurningViewerFragment;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlPage;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlState;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.BaseLinkView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One item of the left/right viewer: a page, or two side by side, drawn where the book's layout
 * puts them (PdfBookInfo.displayLeft ...). It registers with its TurningViewerFragment under the
 * item's first page, which then reaches it as a PageView: to mark it, scale and move it under the
 * zoom, and drop its images once it is far from the page on screen. The links of its pages (the
 * book's links.json, MediaControlPage) lie over the page image as LinkViews.
 */
public class TurningPageFragment extends PageImageFragment implements TurningViewerFragment.PageView {

    private static final String KEY_ITEM = "KEY_ITEM";

    private TurningViewerFragment viewerFragment;
    private View imagesView;
    private View bookmarkView;
    private final ArrayList<LinkView> linkViews = new ArrayList<>();

    public static TurningPageFragment newInstance(int item) {
        TurningPageFragment fragment = new TurningPageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onContextAttached(Context context) {
        super.onContextAttached(context);
        viewerFragment = (TurningViewerFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_item_page, container, false);
        bookInfo = activity.bookInfo;
        pageIndex = LessonUtil.getPagesForItem(viewerFragment.isDualPage, viewerFragment.isRightToLeft,
                bookInfo.singleFirstPage, getArguments().getInt(KEY_ITEM))[0];

        pageLayout = (RelativeLayout) view;
        imagesView = view.findViewById(R.id.ll_page_images);
        pageView = view.findViewById(R.id.iv_page);
        nextPageView = view.findViewById(R.id.iv_next_page);
        bookmarkView = view.findViewById(R.id.iv_page_bookmark);

        boolean spread = DeviceUtil.isDoublePageLayout() && !bookInfo.singlePageMode;
        pageView.setLayoutParams(new LinearLayout.LayoutParams((int) bookInfo.displayWidth, (int) bookInfo.displayHeight));
        nextPageView.setLayoutParams(new LinearLayout.LayoutParams((int) bookInfo.displayWidth, (int) bookInfo.displayHeight));
        nextPageView.setVisibility(spread ? View.VISIBLE : View.GONE);

        imagesView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> v.post(this::layOutLinks));
        viewerFragment.pageViewManager.addPageView(pageIndex, this);
        HashMap<Integer, MediaControlPage> links = MediaControlPage.load(bookInfo.bookId);
        setMediaPages(links.get(pageIndex), spread ? links.get(pageIndex + 1) : null, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCurrentPage();
    }

    @Override
    public void onDestroyView() {
        releaseImages();
        super.onDestroyView();
    }

    @Override
    public void setMediaPages(MediaControlPage leftPage, MediaControlPage rightPage, BaseLinkView linkView) {
        for (LinkView link : linkViews) {
            pageLayout.removeView(link);
        }
        linkViews.clear();
        addLinks(leftPage, false);
        addLinks(rightPage, true);
        layOutLinks();
    }

    /** The links lie over the pages as shown: both of a spread, or one that LinkView takes in landscape as the left of two. */
    private void layOutLinks() {
        float width = activity.isLandscape && !activity.isSinglePageMode ? 2 * bookInfo.displayWidth : bookInfo.displayWidth;
        bookInfo.layOutLinks(linkViews, imagesView.getLeft(), imagesView.getTop(), width, bookInfo.displayHeight);
    }

    /** Lays a LinkView over the page image for each link of the page; the right page's are paired. */
    private void addLinks(MediaControlPage page, boolean paired) {
        if (page == null) {
            return;
        }
        for (MediaControlItem item : page.items) {
            LinkView link = new LinkView(activity);
            pageLayout.addView(link, new RelativeLayout.LayoutParams(0, 0));
            link.bindDataAndShow(item, activity, bookInfo, paired, pageLayout);
            linkViews.add(link);
        }
    }

    /** A touch that starts on a link goes to the link alone. */
    @Override
    public boolean onTouchDown(float x, float y) {
        for (LinkView link : linkViews) {
            if (link.isTouchInside(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPageFling(float velocityX, float velocityY) {
        return false;
    }

    /** The zoom moved the page: its images and links follow. */
    @Override
    public void onMove(float x, float y) {
        for (View view : zoomedViews()) {
            view.setTranslationX(x);
            view.setTranslationY(y);
        }
    }

    /**
     * The zoom scaled the page around the pivot, a point of the page's layout (which the gesture
     * view covers): its images and links scale around it, and the links take touches at that scale.
     */
    @Override
    public void scale(float scale, float pivotX, float pivotY) {
        bookInfo.zoomScale = scale;
        for (View view : zoomedViews()) {
            view.setPivotX(pivotX - view.getLeft());
            view.setPivotY(pivotY - view.getTop());
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    private ArrayList<View> zoomedViews() {
        ArrayList<View> views = new ArrayList<>(linkViews);
        if (imagesView != null) {
            views.add(imagesView);
        }
        return views;
    }

    @Override
    public void updatePageState(int state, int page) {
    }

    /** Shows the mark when the page is one of this item's and is marked. */
    @Override
    public void showBookmark(int page, boolean marked) {
        if (bookmarkView != null) {
            boolean ours = page == pageIndex || (nextPageView.getVisibility() == View.VISIBLE && page == pageIndex + 1);
            bookmarkView.setVisibility(ours && marked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyPage() {
    }

    @Override
    public void onSaveState() {
    }

    @Override
    public void onReleaseMedia() {
    }

    @Override
    public void onMediaEvent(MediaControlItem currentMedia) {
    }

    @Override
    public void onShown() {
        for (LinkView link : linkViews) {
            link.onPageShown();
        }
    }

    @Override
    public void onHidden() {
        for (LinkView link : linkViews) {
            link.onPageHidden();
        }
    }

    @Override
    public void onPageEvent(int event, int value) {
    }

    @Override
    public void playMedia(MediaControlItem currentMedia, boolean needUpdate, MediaControlState state) {
    }

    @Override
    public void setScrolling(boolean scrolling) {
    }

    /** Drops a sharp region that a zoom rendered, if one is still on its way. */
    @Override
    public void clearPage() {
        cancelRender();
    }

    @Override
    public RelativeLayout pageLayout() {
        return pageLayout;
    }

    @Override
    public void recycle() {
        releaseImages();
    }

    @Override
    public BaseLinkView findLinkView(MediaControlItem currentMedia) {
        for (LinkView link : linkViews) {
            if (link.item.pageIndex == currentMedia.pageIndex && link.item.linkId == currentMedia.linkId) {
                return link;
            }
        }
        return null;
    }
}
