package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

/**
 * The pager of the left/right viewer. It turns no page while it is disabled or the page is
 * zoomed, when the zoom takes the finger instead (TurningViewerFragment.beginZoom).
 */
public class ViewerBookPager extends ViewPager {

    private PdfBookInfo bookState;

    public ViewerBookPager(Context context) {
        super(context);
    }

    public ViewerBookPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookState(PdfBookInfo bookState) {
        this.bookState = bookState;
    }

    private boolean isLocked() {
        return !isEnabled() || (bookState != null && bookState.isZooming);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isLocked() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isLocked() && super.onTouchEvent(ev);
    }
}
