/*
 * Sets up the row's horizontal strip once in the constructor. Each bind then sets the top margin,
 * a header without a "more", the series banners and the saved scroll position, in that order. The
 * public constructor fixes one banner to the screen's width, and the protected one lets
 * ChannelBigBookHolder pass two.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;

/**
 * A big row (type 1): the row's series as big banners, one to the screen's width, that scroll
 * sideways; a banner opens its series.
 */
public class ChannelBookHolder extends ChannelBaseHolder {

    private final RecyclerView rvChannel;
    private final CourseFilter courseFilter;
    private final ReaderCallback readerCallback;
    private final boolean showTitle;
    /** How many banners share the screen's width. */
    private final int spanCount;

    public ChannelBookHolder(View itemView, Activity activity, CourseFilter courseFilter, ProgressCallback progressCallback,
                             ReaderCallback readerCallback, int layoutStyle, boolean showTitle) {
        this(itemView, courseFilter, progressCallback, readerCallback, showTitle, 1);
    }

    protected ChannelBookHolder(View itemView, CourseFilter courseFilter, ProgressCallback progressCallback,
                                ReaderCallback readerCallback, boolean showTitle, int spanCount) {
        super(itemView);
        this.courseFilter = courseFilter;
        this.readerCallback = readerCallback;
        this.showTitle = showTitle;
        this.spanCount = spanCount;
        rvChannel = itemView.findViewById(R.id.rv_channel);
        // setupStrip sets the horizontal layout and adds the scroll tracker here, once, so
        // rebinding a recycled holder does not stack further listeners.
        setupStrip(rvChannel, progressCallback);
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, null);
        showSeries(rvChannel, book, readerCallback, courseFilter, spanCount, showTitle);
        // The restore comes after showSeries has set the new adapter, so the saved index is
        // applied to the new row's items; a subType of null or 0 skips the scroll.
        restoreScroll(rvChannel, subType);
    }
}
