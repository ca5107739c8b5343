package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.ChannelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a channel page. adapter2.ChannelAdapter binds it with the row's index among the page's
 * items and the row's entry of its position map (the first item the row's horizontal list showed
 * when it was last seen), and starts and stops it as it comes on and goes off the screen.
 */
public abstract class ChannelBaseHolder extends RecyclerView.ViewHolder {

    /** The row's header: its name, and its "more" where the row has one. Null in rows without. */
    protected final TextView tvTitle;
    protected final TextView tvMore;

    /** The row's index among the page's items, as last bound. */
    protected int position;

    public ChannelBaseHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_channel_title);
        tvMore = itemView.findViewById(R.id.tv_channel_more);
    }

    public abstract void bind(int position, Book book, Integer subType);

    /** The row came on screen. */
    public void start() {
    }

    /** The row went off screen, or the page was paused. */
    public void stop() {
    }

    /** The page is going away. */
    public void release() {
    }

    /**
     * Shows the row's name, or hides the header when the row has none; the "more" shows only with
     * a listener.
     */
    protected void bindHeader(Book book, View.OnClickListener moreListener) {
        if (tvTitle == null) return;
        View header = (View) tvTitle.getParent();
        if (book.name == null || book.name.isEmpty()) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            tvTitle.setText(book.name);
        }
        if (tvMore != null) {
            tvMore.setVisibility(moreListener == null ? View.GONE : View.VISIBLE);
            tvMore.setOnClickListener(moreListener);
        }
    }

    /**
     * Reports the first item that the row's horizontal list shows each time it comes to rest, so
     * that the page keeps it for this row: onProgressValue(item, row).
     */
    protected void trackScroll(RecyclerView list, ProgressCallback progressCallback) {
        if (progressCallback == null) return;
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (first != RecyclerView.NO_POSITION) {
                        progressCallback.onProgressValue(first, position);
                    }
                }
            }
        });
    }

    /** Lays the row's list out as one horizontal strip and reports where it comes to rest. */
    protected void setupStrip(RecyclerView list, ProgressCallback progressCallback) {
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
        trackScroll(list, progressCallback);
    }

    /**
     * Shows the row's series as banners (adapter.ChannelAdapter in its series mode), spanCount of
     * them to the screen's width; a banner opens its series through readerCallback.
     */
    protected static void showSeries(RecyclerView list, Book book, ReaderCallback readerCallback,
                                     CourseFilter courseFilter, int spanCount, boolean showTitle) {
        ArrayList<SeriesInfo> seriesList = seriesOf(book);
        list.setAdapter(new ChannelAdapter(list.getContext(), book, seriesList, titlesOf(seriesList), null, null,
                false, readerCallback, null, null, showTitle, false, courseFilter, spanCount));
    }

    /** Brings the row's list back to the item it last showed. */
    protected static void restoreScroll(RecyclerView list, Integer subType) {
        if (subType != null && subType > 0) {
            list.scrollToPosition(subType);
        }
    }

    /** The books of all the row's series, in order. */
    protected static ArrayList<BookInfo> booksOf(Book book) {
        ArrayList<BookInfo> books = new ArrayList<>();
        if (book.seriesList != null) {
            for (SeriesInfo series : book.seriesList) {
                if (series != null && series.books != null) {
                    books.addAll(series.books);
                }
            }
        }
        return books;
    }

    /** The row's series, never null. */
    protected static ArrayList<SeriesInfo> seriesOf(Book book) {
        return book.seriesList == null ? new ArrayList<>() : new ArrayList<>(book.seriesList);
    }

    /** The title each series shows: its short name if it has one. */
    protected static ArrayList<String> titlesOf(List<SeriesInfo> seriesList) {
        ArrayList<String> titles = new ArrayList<>();
        for (SeriesInfo series : seriesList) {
            titles.add(BookLayoutUtil.getDisplayTitle(series));
        }
        return titles;
    }
}
