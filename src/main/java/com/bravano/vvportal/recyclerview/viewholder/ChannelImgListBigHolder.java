/*
 * Passes isImgSmall true and isArrowShow true to the parent, so the row shows four images to the
 * screen's width and both arrows are visible and move the list by one item.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;

/**
 * The image-list row that ChannelAdapter makes for TYPE_IMG_LIST_SMALL_WITH_ARROW: small images, with arrows.
 */
public class ChannelImgListBigHolder extends ChannelImgListHolder {

    public ChannelImgListBigHolder(View itemView, Activity activity, CourseFilter courseFilter,
                                   ProgressCallback progressCallback, ReaderCallback readerCallback) {
        super(itemView, courseFilter, progressCallback, readerCallback, true, true);
    }
}
