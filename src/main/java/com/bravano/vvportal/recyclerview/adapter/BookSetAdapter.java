/*
 * Adapts the adapter2 ChannelAdapter to a book set screen with a span count of five and registers
 * the set's click listener as the header callback. setBooks swaps in new books and tells the
 * RecyclerView which rows changed.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.util.SparseIntArray;

import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter2.ChannelAdapter;
import com.bravano.vvportal.recyclerview.viewholder.ChannelPackageCoverHolder.BookSetClickListener;

import java.util.List;

public class BookSetAdapter extends ChannelAdapter {

    private boolean isTablet;
    private boolean isPhone;

    public BookSetAdapter(
            BookSetActivity context,
            SparseIntArray itemTypes,
            ProgressCallback progressCallback,
            ReaderCallback readerCallback,
            BookInfoCallback actionListener,
            BookPairCallback readListener,
            BookSetClickListener bookSetClickListener) {
        super(context, progressCallback, readerCallback, actionListener, readListener, itemTypes, 5, -1, "", "", false);

        setHeaderCallback(bookSetClickListener);
        // The two flags are set as opposites from DeviceUtil.isPad, so exactly one of them is true
        // on any device.
        isTablet = DeviceUtil.isPad();
        isPhone = !DeviceUtil.isPad();
    }

    public void setBooks(List<Book> books, boolean initItemTypes) {
        items.clear();

        if (books == null || books.isEmpty()) {
            itemTypes.clear();
        } else {
            if (initItemTypes) {
                itemTypes.clear();
            }

            // With one flag always true, this keeps only the first book (four books in, one item
            // out) and refreshes only position 0 before returning. The notifyDataSetChanged below
            // then runs only for a null or empty list.
            if (isTablet || isPhone) {
                items.add(books.get(0));
            } else {
                items.addAll(books);
            }

            if (isTablet || isPhone) {
                notifyItemChanged(0);
                return;
            }
        }

        notifyDataSetChanged();
    }
}
