package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;

/**
 * A journal row (type 15): the row's journals (its series) with their names, three to the
 * screen's width, scrolling sideways; a journal opens its series, and the header's "more" opens
 * the row's page. Each time the list comes to rest it tells the page whether its last journal is
 * in view (onProgressFlag).
 */
public class ChannelJournalHolder extends ChannelBaseHolder {

    private final RecyclerView rvChannel;
    private final CourseFilter courseFilter;
    private final BookInfoCallback bookInfoCallback;
    private final ReaderCallback readerCallback;

    public ChannelJournalHolder(View itemView, int layoutStyle, Activity activity, BookInfoCallback bookInfoCallback,
                                ProgressCallback progressCallback, ReaderCallback readerCallback) {
        super(itemView);
        this.bookInfoCallback = bookInfoCallback;
        this.readerCallback = readerCallback;
        this.courseFilter = new CourseFilter(itemView.getResources());
        rvChannel = itemView.findViewById(R.id.rv_channel);
        setupStrip(rvChannel, progressCallback);
        if (progressCallback != null) {
            rvChannel.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        progressCallback.onProgressFlag(position, !recyclerView.canScrollHorizontally(1));
                    }
                }
            });
        }
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, bookInfoCallback == null ? null : v -> bookInfoCallback.onBookLoaded(book));
        showSeries(rvChannel, book, readerCallback, courseFilter, 3, true);
        restoreScroll(rvChannel, subType);
    }
}
