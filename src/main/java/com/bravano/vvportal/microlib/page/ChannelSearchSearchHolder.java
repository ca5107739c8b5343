package com.bravano.vvportal.microlib.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.model.Book;

/**
 * The search row of a micro-library channel (type 9902): a search bar that shows the row's name
 * as its hint.
 */
public class ChannelSearchSearchHolder extends RecyclerView.ViewHolder {

    private final TextView tvSearchBar;

    public ChannelSearchSearchHolder(View itemView) {
        super(itemView);
        tvSearchBar = itemView.findViewById(R.id.tv_search_bar);
    }

    /** searchMode is the page's current search mode; the bar looks the same in every mode. */
    public void bind(Book book, int searchMode) {
        BookLayoutUtil.setTopMargin(itemView, book);
        if (!TextUtils.isEmpty(book.name)) {
            tvSearchBar.setHint(book.name);
        } else {
            tvSearchBar.setHint(R.string.channel_search_hint);
        }
    }
}
