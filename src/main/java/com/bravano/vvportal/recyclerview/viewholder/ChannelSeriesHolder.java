package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;

/**
 * A series row: the row's series with their names, three to the screen's width, scrolling
 * sideways; a series opens through the ReaderCallback. No row type makes it yet.
 */
public class ChannelSeriesHolder extends ChannelBaseHolder {

    private final RecyclerView rvChannel;
    private final CourseFilter courseFilter;
    private final ReaderCallback readerCallback;

    public ChannelSeriesHolder(View itemView, CourseFilter courseFilter, ProgressCallback progressCallback,
                               ReaderCallback readerCallback) {
        super(itemView);
        this.courseFilter = courseFilter;
        this.readerCallback = readerCallback;
        rvChannel = itemView.findViewById(R.id.rv_channel);
        setupStrip(rvChannel, progressCallback);
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, null);
        showSeries(rvChannel, book, readerCallback, courseFilter, 3, true);
        restoreScroll(rvChannel, subType);
    }
}
