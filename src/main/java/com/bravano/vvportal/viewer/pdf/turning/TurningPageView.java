package com.bravano.vvportal.viewer.pdf.turning;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.BitmapRecycler;
import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.viewer.fragment.TurningFragment;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.BaseLinkView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlPage;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlState;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of the up/down viewer: the page image, as wide as the view, and the mark of a lesson
 * page. The image is decoded off the main thread once the fragment's controller asks for it
 * (loadContent), and dropped when the row is recycled. The links of the page (the book's
 * links.json, MediaControlPage) lie over the image as LinkViews, and a tap on one opens it.
 */
public class TurningPageView extends RecyclerView.ViewHolder {

    public int pageNumber;

    private final TurningFragment fragment;
    private final PdfBookInfo bookInfo;
    private final ImageView imageView;
    private final View markView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, MediaControlPage> linkPages;
    private final ArrayList<LinkView> linkViews = new ArrayList<>();

    public TurningPageView(View itemView, TurningFragment fragment, PdfBookInfo bookInfo) {
        super(itemView);
        this.fragment = fragment;
        this.bookInfo = bookInfo;
        imageView = itemView.findViewById(R.id.iv_turning_page);
        markView = itemView.findViewById(R.id.iv_turning_page_mark);
        linkPages = MediaControlPage.load(bookInfo.bookId);
    }

    void bind(int page) {
        pageNumber = page;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = (int) bookInfo.fitWidth;
        params.height = (int) bookInfo.contentHeight;
        itemView.setLayoutParams(params);
        BitmapRecycler.clearImage(imageView);
        setLessonSelected(bookInfo.lessonMode && bookInfo.bookmarks.contains(page));
        updateMediaState(linkPages.get(page), null);
    }

    void onShown() {
        if (fragment.controller != null) {
            fragment.controller.addVisiblePage(pageNumber);
            fragment.controller.addSelectedPage(pageNumber);
        }
    }

    void onHidden() {
        if (fragment.controller != null) {
            fragment.controller.removeVisiblePage(pageNumber);
        }
    }

    void onRecycled() {
        if (fragment.controller != null) {
            fragment.controller.removeSelectedPage(this);
        } else {
            recycle();
        }
    }

    /** Decodes the page image off the main thread; a row that moved on to another page drops it. */
    public void loadContent() {
        final int page = pageNumber;
        final String path = String.format(bookInfo.pageImagePathFormat, page);
        final String key = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0});
        VVPApplication.instance.executor.execute(() -> {
            Bitmap bitmap = ImageUtil.decodePageImage(path, key, (int) bookInfo.fitWidth, (int) bookInfo.contentHeight);
            handler.post(() -> {
                if (page == pageNumber) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void pauseMedia() {
    }

    /** Drops the page image; the next scroll update loads it again. */
    public void clear() {
        BitmapRecycler.clearImage(imageView);
    }

    public void recycle() {
        BitmapRecycler.clearImage(imageView);
    }

    /** Shows the page again from its file. */
    public void reset() {
        clear();
        loadContent();
    }

    public void refresh() {
        loadContent();
    }

    /** How much of the page image shows, 0 to 255. */
    public void updateCompositeRate(int alpha, int page) {
        if (page == pageNumber) {
            imageView.setImageAlpha(alpha);
        }
    }

    public void setLessonSelected(boolean selected) {
        markView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    public BaseLinkView findMediaView(MediaControlItem item) {
        for (LinkView link : linkViews) {
            if (link.item.linkId == item.linkId && link.item.pageIndex == item.pageIndex) {
                return link;
            }
        }
        return null;
    }

    /** Lays a LinkView over the page image for each link of the page, in place of the last page's. */
    public void updateMediaState(MediaControlPage state, BaseLinkView linkView) {
        for (LinkView link : linkViews) {
            ((ViewGroup) itemView).removeView(link);
        }
        linkViews.clear();
        if (state == null) {
            return;
        }
        BookActivity activity = (BookActivity) fragment.getActivity();
        for (MediaControlItem item : state.items) {
            LinkView link = new LinkView(activity);
            ((ViewGroup) itemView).addView(link, new FrameLayout.LayoutParams(0, 0));
            link.bindDataAndShow(item, activity, bookInfo, false, (ViewGroup) itemView);
            linkViews.add(link);
        }
        bookInfo.layOutLinks(linkViews, 0, 0, bookInfo.fitWidth, bookInfo.contentHeight);
    }

    public void notifyMediaChanged(MediaControlItem item) {
    }

    public void playMedia(MediaControlItem item, boolean notRestart, MediaControlState state) {
    }

    /** A tap on a link of the page opens the link. */
    public boolean interceptTap(float x, float y) {
        for (LinkView link : linkViews) {
            if (link.isTouchInside(x, y)) {
                link.performClick();
                return true;
            }
        }
        return false;
    }

    public boolean interceptDoubleTap(float x, float y) {
        return false;
    }
}
