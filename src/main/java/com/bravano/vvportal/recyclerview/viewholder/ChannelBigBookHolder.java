package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;

/**
 * A big-book row (type 12): as the big row, with two of the row's series to the screen's width.
 */
public class ChannelBigBookHolder extends ChannelBookHolder {

    public ChannelBigBookHolder(View itemView, Activity activity, CourseFilter courseFilter, ProgressCallback progressCallback,
                                ReaderCallback readerCallback, int layoutStyle, boolean showTitle) {
        super(itemView, courseFilter, progressCallback, readerCallback, showTitle, 2);
    }
}
