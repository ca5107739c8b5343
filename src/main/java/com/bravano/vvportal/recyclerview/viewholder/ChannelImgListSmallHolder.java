/*
 * Passes isImgSmall false and isArrowShow false, so the row shows three images to the screen's
 * width like the public ChannelImgListHolder constructor, but with both arrows hidden.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;

/**
 * The image-list row that ChannelAdapter makes for TYPE_IMG_LIST_MID_WITHOUT_ARROW: mid-sized images, no arrows.
 */
public class ChannelImgListSmallHolder extends ChannelImgListHolder {

    public ChannelImgListSmallHolder(View itemView, Activity activity, CourseFilter courseFilter,
                                     ProgressCallback progressCallback, ReaderCallback readerCallback) {
        super(itemView, courseFilter, progressCallback, readerCallback, false, false);
    }
}
