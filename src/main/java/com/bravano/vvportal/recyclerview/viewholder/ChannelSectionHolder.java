package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.model.Book;

/**
 * A section row: only the header of a row, with the row's name (holder_channel_header). No row
 * type makes it yet.
 */
public class ChannelSectionHolder extends RecyclerView.ViewHolder {

    private final TextView tvTitle;

    public ChannelSectionHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_channel_title);
        itemView.findViewById(R.id.tv_channel_more).setVisibility(View.GONE);
    }

    public void bind(int position, Book book) {
        BookLayoutUtil.setTopMargin(itemView, book);
        tvTitle.setText(book.name);
    }
}
