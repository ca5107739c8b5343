/*
 * Unlike the strip rows, this holder keeps one vertical list and one BannerNewsAdapter for its
 * whole life and only feeds the adapter new data on each bind. The three-argument bind ignores
 * subType and forwards to the two-argument one. No scroll listener is added, so a news row neither
 * restores nor reports a scroll position.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.recyclerview.adapter.BannerNewsAdapter;

import java.util.ArrayList;

/**
 * A news row (type 13): the news items of the row's series, one under the other
 * (BannerNewsAdapter); an item opens itself through the BookInfoCallback, and the header's "more"
 * opens the row's page.
 */
public class ChannelNewsHolder extends ChannelBaseHolder {

    private final BannerNewsAdapter adapter;
    private final BookInfoCallback bookInfoCallback;

    public ChannelNewsHolder(View itemView, CourseFilter courseFilter, BookInfoCallback bookInfoCallback) {
        super(itemView);
        this.bookInfoCallback = bookInfoCallback;
        RecyclerView rvNews = itemView.findViewById(R.id.rv_channel);
        rvNews.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        adapter = new BannerNewsAdapter(itemView.getContext(), courseFilter, bookInfoCallback);
        rvNews.setAdapter(adapter);
    }

    public void bind(int position, Book book) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, bookInfoCallback == null ? null : v -> bookInfoCallback.onBookLoaded(book));
        // Gathers the news of every series into one flat list in series order. A series without
        // news adds nothing. A row with no series gives an empty list, which is still passed to
        // setData.
        ArrayList<News> newsList = new ArrayList<>();
        for (SeriesInfo series : seriesOf(book)) {
            if (series.newsList != null) {
                newsList.addAll(series.newsList);
            }
        }
        adapter.setData(book, newsList);
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        bind(position, book);
    }
}
