/*
 * Shows a news item's title in a list row. The constructor installs one click listener that reads
 * the news field set by bind, so each tap opens the item currently bound.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.News;

/**
 * A text row of a news strip: the item's title. A tap opens the item through the callback.
 */
public class BannerNewsItemHolder extends RecyclerView.ViewHolder {

    private final TextView tvTitle;
    private final BookInfoCallback callback;

    private News news;

    public BannerNewsItemHolder(View itemView, BookInfoCallback callback) {
        super(itemView);
        this.callback = callback;
        tvTitle = itemView.findViewById(R.id.tv_news_title);
        itemView.setOnClickListener(v -> {
            // Before the first bind news is null and the tap does nothing; a null callback also
            // makes taps no-ops.
            if (news != null && this.callback != null) {
                this.callback.onPageLoaded(news);
            }
        });
    }

    public void bind(Book book, News news, int position) {
        this.news = news;
        tvTitle.setText(news.title);
    }
}
