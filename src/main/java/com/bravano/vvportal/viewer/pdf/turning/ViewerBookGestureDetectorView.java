package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

/**
 * Lies over the viewer's pages and reads the fingers for the viewer that is set, while the pages
 * under it still get every touch they take themselves (the pager's swipe, the list's scroll).
 * <p>
 * Left/right viewer (Callback): a tap in the outer fifth on either side turns the page back or
 * on, any other tap is a tap on the page; a pinch starts the zoom and scales it; while the page is
 * zoomed (Callback.onTouchDown gives the zoom the touch) one finger moves it and the pages under
 * it get nothing. Up/down viewer (GestureCallback): taps, double taps, long presses, pinches and
 * sideways swipes.
 */
public class ViewerBookGestureDetectorView extends FrameLayout {

    /** The share of the width, on each side, where a tap turns the page. */
    private static final float FLIP_ZONE = 0.2f;

    public interface Callback {
        /** A finger went down, on the screen (as LinkView.isTouchInside takes it); true when a page or the zoom took the touch. */
        boolean onTouchDown(float x, float y);

        boolean onPageFling(float velocityX, float velocityY);

        void onScale(float factor, float offsetX, float offsetY);

        void onFling(float velocityX, float velocityY);

        void onDrag(float velocityX, float velocityY);

        void onScroll(float dx, float dy);

        void onScrollEnd();

        void onTap(float x, float y);

        void onLongPress();

        void onTouch(MotionEvent e);

        void onFlipPrevious();

        void onFlipNext();

        void onFlingEnd();
    }

    public interface GestureCallback {
        /** A tap on the screen at x, y (as LinkView.isTouchInside takes it); true when a link took it. */
        boolean interceptTap(float x, float y);

        boolean interceptDoubleTap(float x, float y);

        void onScale(float scale, float focusX, float focusY);

        void onSingleTap(float x, float y);

        void onDoubleTap(float x, float y);

        void onLongPress(MotionEvent e);

        void onScroll(float x, float y);

        void onFling(float x, float y);

        void onGestureStart();

        void onScaleBegin();

        void onSwipe();

        void onScaleEnd();

        void onGestureEnd();
    }

    private Callback callback;
    private GestureCallback gestureCallback;
    private PdfBookInfo bookState;
    private boolean scrolled;
    private boolean flung;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ViewerBookGestureDetectorView(Context context) {
        this(context, null);
    }

    public ViewerBookGestureDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /** The left/right viewer's callback; it replaces the up/down one. */
    public void setCallback(Callback callback) {
        this.callback = callback;
        this.gestureCallback = null;
    }

    /** The up/down viewer's callback; it replaces the left/right one. */
    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
        this.callback = null;
    }

    /** The book whose zoom the view follows. */
    public void setBookState(PdfBookInfo bookState) {
        this.bookState = bookState;
    }

    /** While the page is zoomed the fingers move the zoom, not the pages under it. */
    private boolean isZooming() {
        return bookState != null && bookState.isZooming;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean zooming = isZooming();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scrolled = false;
            flung = false;
            if (callback != null && callback.onTouchDown(ev.getRawX(), ev.getRawY()) && !zooming) {
                // A page took the touch: it goes to the page alone.
                return super.dispatchTouchEvent(ev);
            }
            if (gestureCallback != null) {
                gestureCallback.onGestureStart();
            }
        }
        if (callback != null) {
            callback.onTouch(ev);
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (callback != null && scrolled) {
                callback.onScrollEnd();
            }
            if (callback != null && flung) {
                callback.onFlingEnd();
            }
            if (gestureCallback != null) {
                gestureCallback.onGestureEnd();
            }
        }
        if (zooming && callback != null) {
            return true;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            if (callback != null) {
                if (!isZooming() && x < getWidth() * FLIP_ZONE) {
                    callback.onFlipPrevious();
                } else if (!isZooming() && x > getWidth() * (1 - FLIP_ZONE)) {
                    callback.onFlipNext();
                } else {
                    callback.onTap(x, y);
                }
            } else if (gestureCallback != null && !gestureCallback.interceptTap(e.getRawX(), e.getRawY())) {
                gestureCallback.onSingleTap(x, y);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gestureCallback != null && !gestureCallback.interceptDoubleTap(e.getX(), e.getY())) {
                gestureCallback.onDoubleTap(e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (callback != null) {
                callback.onLongPress();
            } else if (gestureCallback != null) {
                gestureCallback.onLongPress(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (callback != null && isZooming() && !scaleDetector.isInProgress()) {
                scrolled = true;
                callback.onScroll(distanceX, distanceY);
            } else if (gestureCallback != null) {
                gestureCallback.onScroll(distanceX, distanceY);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (callback != null) {
                if (isZooming()) {
                    flung = true;
                    callback.onFling(velocityX, velocityY);
                } else {
                    callback.onPageFling(velocityX, velocityY);
                }
            } else if (gestureCallback != null) {
                gestureCallback.onFling(velocityX, velocityY);
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    gestureCallback.onSwipe();
                }
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (callback != null) {
                // A pinch starts the zoom, which then takes the fingers.
                callback.onDrag(0, 0);
            } else if (gestureCallback != null) {
                gestureCallback.onScaleBegin();
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (callback != null) {
                callback.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            } else if (gestureCallback != null) {
                gestureCallback.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (gestureCallback != null) {
                gestureCallback.onScaleEnd();
            }
        }
    }
}
