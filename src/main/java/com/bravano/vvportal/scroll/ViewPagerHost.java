package com.bravano.vvportal.scroll;

import android.view.animation.DecelerateInterpolator;

/**
 * The damping curve that a pager's host hands to FixedSpeedScroller: the page slows down as it
 * settles.
 */
public class ViewPagerHost extends DecelerateInterpolator {
}
