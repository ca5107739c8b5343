/*
 * Passes isImgSmall true and isArrowShow false to the parent, so the row shows four images to the
 * screen's width and both header arrows are hidden.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;

/**
 * The image-list row that ChannelAdapter makes for TYPE_IMG_LIST_SMALL_WITHOUT_ARROW: small images, no arrows.
 */
public class ChannelImgListMidHolder extends ChannelImgListHolder {

    public ChannelImgListMidHolder(View itemView, Activity activity, CourseFilter courseFilter,
                                   ProgressCallback progressCallback, ReaderCallback readerCallback) {
        super(itemView, courseFilter, progressCallback, readerCallback, true, false);
    }
}
