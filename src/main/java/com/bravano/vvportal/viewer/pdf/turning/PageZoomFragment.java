package com.bravano.vvportal.viewer.pdf.turning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/**
 * The zoom of the left/right viewer, shown over the page while it is zoomed. It takes the fingers
 * from the gesture view: a pinch scales the page between 1 and 4 times about the fingers, a drag
 * or fling moves it within its bounds; at scale 1 the zoom ends. The page views follow through the
 * callback (TurningViewerFragment.ZoomCallback).
 */
public class PageZoomFragment extends Fragment {

    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 4.0f;
    /** The share of a fling's speed, in pixels per second, that moves the page. */
    private static final float FLING_DISTANCE = 0.1f;

    public interface Callback {
        void onZoomEnd();

        void onZoomMove(float offsetX, float offsetY);

        void onZoomScale(float pivotX, float pivotY, float scale);

        void onZoomPageEvent(int page, int event, int value);

        void onZoomPageChanged(int page);
    }

    private Callback callback;
    private RelativeLayout pageLayout;
    private int page;
    private float scale = MIN_SCALE;
    private float pivotX;
    private float pivotY;
    private float offsetX;
    private float offsetY;

    public static PageZoomFragment newInstance() {
        return new PageZoomFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The page the zoom is on: the first page of the item on screen. */
    public void setPage(int page) {
        this.page = page;
    }

    /** The zoom shows over the page's layout; null when the page has no view yet. */
    public void showOn(RelativeLayout pageLayout) {
        this.pageLayout = pageLayout;
    }

    /** The zoom takes no touch for itself: links under it get theirs. */
    public boolean onTouchDown(float x, float y) {
        return false;
    }

    public void onScale(float factor, float focusX, float focusY) {
        scale = Math.max(MIN_SCALE, Math.min(scale * factor, MAX_SCALE));
        pivotX = focusX;
        pivotY = focusY;
        if (callback == null) {
            return;
        }
        if (scale <= MIN_SCALE) {
            callback.onZoomEnd();
        } else {
            callback.onZoomScale(pivotX, pivotY, scale);
            moveBy(0, 0);
        }
    }

    public void onFling(float velocityX, float velocityY) {
        moveBy(velocityX * FLING_DISTANCE, velocityY * FLING_DISTANCE);
    }

    /** A two-finger drag: the pinch that starts the zoom moves nothing by itself. */
    public void onDrag(float velocityX, float velocityY) {
    }

    /** dx and dy are how far the finger went since the last move, as GestureDetector gives them. */
    public void onScroll(float dx, float dy) {
        moveBy(-dx, -dy);
    }

    public void onScrollEnd() {
    }

    public void onTap(float x, float y) {
    }

    public void onFlingEnd() {
    }

    /**
     * Moves the page, kept so that the scaled page still covers its place: it may go as far as the
     * part that the scale adds on each side of the pivot.
     */
    private void moveBy(float dx, float dy) {
        if (pageLayout == null || callback == null) {
            return;
        }
        float width = pageLayout.getWidth();
        float height = pageLayout.getHeight();
        offsetX = clamp(offsetX + dx, -(width - pivotX) * (scale - 1), pivotX * (scale - 1));
        offsetY = clamp(offsetY + dy, -(height - pivotY) * (scale - 1), pivotY * (scale - 1));
        callback.onZoomMove(offsetX, offsetY);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /** The zoom was hidden: the page it showed over is no longer followed. */
    public void onZoomHidden() {
        pageLayout = null;
    }

    /** Back to the page as it is: scale 1, not moved. */
    public void resetZoomScale() {
        scale = MIN_SCALE;
        offsetX = 0;
        offsetY = 0;
        if (callback != null) {
            callback.onZoomScale(pivotX, pivotY, scale);
            callback.onZoomMove(offsetX, offsetY);
        }
    }
}
