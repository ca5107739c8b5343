package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter2.SpecialColumnAdapter;

/**
 * A special-column row: the books of the row's series as the special column's image items
 * (SpecialColumnAdapter), one under the other. No row type makes it yet.
 */
public class ChannelSpecialHolder extends ChannelBaseHolder {

    private final SpecialColumnAdapter adapter;

    public ChannelSpecialHolder(View itemView) {
        super(itemView);
        RecyclerView rvChannel = itemView.findViewById(R.id.rv_channel);
        rvChannel.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        adapter = new SpecialColumnAdapter(itemView.getContext(), true, false);
        rvChannel.setAdapter(adapter);
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, null);
        adapter.setData(booksOf(book), book);
    }
}
