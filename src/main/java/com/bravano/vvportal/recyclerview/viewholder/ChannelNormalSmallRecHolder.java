package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;

/**
 * The recommended normal-small row (type 2): a normal-small row with its "more", whose banners
 * show their names when the page shows titles.
 */
public class ChannelNormalSmallRecHolder extends ChannelNormalSmallHolder {

    public ChannelNormalSmallRecHolder(View itemView, Activity activity, CourseFilter courseFilter, ProgressCallback progressCallback,
                                       ReaderCallback readerCallback, BookPairCallback bookPairCallback,
                                       PlayerCallback playerCallback, int layoutStyle, boolean showTitle) {
        super(itemView, courseFilter, progressCallback, readerCallback, bookPairCallback, playerCallback, showTitle, true);
    }
}
