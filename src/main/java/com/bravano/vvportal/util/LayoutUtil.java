package com.bravano.vvportal.util;

/**
 * How a paged book is laid out on the screen.
 */
public final class LayoutUtil {

    /** A book laid out in spreads (its view type) and a screen that shows two pages (its page type). */
    private static final int TWO_PAGES = 2;

    private LayoutUtil() {
    }

    /** Whether two pages make one unit of the book's display (PageUtils.isVisible). */
    public static boolean isTwoPageLayout(int layoutType, int pageType) {
        return layoutType == TWO_PAGES && pageType == TWO_PAGES;
    }
}
