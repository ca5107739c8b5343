package com.bravano.vvportal.filter;

import android.content.res.Resources;

/**
 * One per channel page (adapter2.ChannelAdapter makes it from the page's resources) and handed
 * to every row and item that shows the page's series, books and courses, so that they read the
 * same resources.
 */
public class CourseFilter {

    public final Resources resources;

    public CourseFilter(Resources resources) {
        this.resources = resources;
    }
}
