package com.bravano.vvportal.viewer.pdf.turning;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Follows a page turn of the left/right viewer for the page shadow: while the page coming in from
 * the right is moved, the callback gets the x of its left edge in pixels; once a page rests in
 * place, the turn is over.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    public interface Callback {
        /** x is where the moving page's left edge stands, in pixels from the pager's left. */
        void onTransform(View page, float x);

        void onTransformFinished();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void transformPage(View page, float position) {
        if (callback == null) {
            return;
        }
        if (position == 0f) {
            callback.onTransformFinished();
        } else if (position > 0f && position < 1f) {
            callback.onTransform(page, position * page.getWidth());
        }
    }
}
