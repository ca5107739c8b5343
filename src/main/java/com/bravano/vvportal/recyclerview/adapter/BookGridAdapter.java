/*
 * Reuses the ChannelAdapter from the adapter2 package as a book grid. It passes through the
 * callbacks, item type map and span count, and adds a player and content-item callback through
 * setCallbacks. setBooks replaces the inherited items with a new list of Book entries and redraws
 * the whole grid.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.util.SparseIntArray;

import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.ContentItemCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter2.ChannelAdapter;

import java.util.ArrayList;

public class BookGridAdapter extends ChannelAdapter {
    public BookGridAdapter(
            int spanCount,
            Activity activity,
            SparseIntArray itemTypes,
            ProgressCallback progressCallback,
            ReaderCallback readerCallback,
            PlayerCallback playerCallback,
            BookInfoCallback actionListener,
            BookPairCallback readListener,
            ContentItemCallback contentItemCallback) {
        super(activity, progressCallback, readerCallback, actionListener, readListener, itemTypes, spanCount, -1, "", "", false);

        setCallbacks(playerCallback, contentItemCallback);
    }

    /**
     * A null or empty list always clears itemTypes. Otherwise initItemTypes decides whether they
     * are cleared before the new books are added, so passing false keeps the types already
     * recorded for earlier positions.
     */
    public void setBooks(ArrayList<Book> books, boolean initItemTypes) {
        items.clear();

        if (books == null || books.isEmpty()) {
            itemTypes.clear();
        } else {
            if (initItemTypes) {
                itemTypes.clear();
            }

            items.addAll(books);
        }

        notifyDataSetChanged();
    }
}
