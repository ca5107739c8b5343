package com.bravano.vvportal.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller that a ViewPager is given in place of its own (its field "mScroller"), so that every
 * page change takes the same time, duration milliseconds, however far the page goes.
 */
public class FixedSpeedScroller extends Scroller {

    /** The time of one page change in milliseconds; 0 changes the page at once. */
    public int duration = 250;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
