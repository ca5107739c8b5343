/*
 * Shows a list of News entries for one Book as text rows in a RecyclerView. setData copies the
 * caller's news into an internal list and records the book. onCreateViewHolder and
 * onBindViewHolder forward to createHolder and bindViewHolder, which inflate the row and hand each
 * holder the shared book, its News and its position. Every holder receives the same
 * BookInfoCallback given at construction.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.recyclerview.viewholder.BannerNewsItemHolder;

import java.util.ArrayList;

public class BannerNewsAdapter extends RecyclerView.Adapter {

    /**
     * Owned list, filled by copying in setData, so later changes to the caller's list only show up
     * when setData runs again.
     */
    private ArrayList<News> newsList;

    private final LayoutInflater inflater;

    private Book book;
    private final BookInfoCallback actionListener;

    public BannerNewsAdapter(Context context, CourseFilter clickListener, BookInfoCallback actionListener) {
        this.inflater = LayoutInflater.from(context);
        this.actionListener = actionListener;
        newsList = new ArrayList<>();
    }

    public BannerNewsItemHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_news_v2_text, parent, false);
        return new BannerNewsItemHolder(v, actionListener);
    }

    /**
     * The whole call is skipped, keeping the old rows and book, when book is null, its content is
     * empty or newsList is null; an empty but non-null newsList does clear the rows.
     */
    public void setData(Book book, ArrayList<News> newsList) {
        if (book != null && ! book.content.isEmpty() && newsList != null) {
            this.book = book;
            this.newsList.clear();
            if (! newsList.isEmpty()) {
                this.newsList.addAll(newsList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * position must be below getItemCount; the book is the one from the last accepted setData and
     * is still null if no setData call has passed its check.
     */
    public void bindViewHolder(BannerNewsItemHolder holder, int position) {
        News news = newsList.get(position);
        holder.bind(book, news, position);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BannerNewsItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
