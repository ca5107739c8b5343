package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;

/**
 * The plain normal-small row (type 3): a normal-small row without a "more", whose banners show
 * their names when the page shows titles.
 */
public class ChannelNormalSmallPlainHolder extends ChannelNormalSmallHolder {

    public ChannelNormalSmallPlainHolder(View itemView, Activity activity, CourseFilter courseFilter, ProgressCallback progressCallback,
                                         ReaderCallback readerCallback, BookPairCallback bookPairCallback,
                                         PlayerCallback playerCallback, int layoutStyle, boolean showTitle) {
        super(itemView, courseFilter, progressCallback, readerCallback, bookPairCallback, playerCallback, showTitle, false);
    }
}
