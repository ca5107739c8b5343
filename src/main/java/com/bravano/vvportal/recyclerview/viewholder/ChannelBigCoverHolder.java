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
 * A big-cover row (type 5): the covers of the row's series, one to the screen's width and with
 * no header or names, that scroll sideways; a cover opens its series.
 */
public class ChannelBigCoverHolder extends ChannelBaseHolder {

    private final RecyclerView rvChannel;
    private final ReaderCallback readerCallback;
    private final CourseFilter courseFilter;

    public ChannelBigCoverHolder(View itemView, Activity activity, ProgressCallback progressCallback,
                                 ReaderCallback readerCallback, CourseFilter courseFilter) {
        super(itemView);
        this.readerCallback = readerCallback;
        this.courseFilter = courseFilter;
        rvChannel = itemView.findViewById(R.id.rv_channel);
        setupStrip(rvChannel, progressCallback);
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        showSeries(rvChannel, book, readerCallback, courseFilter, 1, false);
        restoreScroll(rvChannel, subType);
    }
}
