/*
 * Shows a flat list of books with one row per BookInfo and no header, so adapter positions index
 * items directly. The constructor wraps each book as a book-type BookEntry with the fixed
 * arguments shown. onBindViewHolder records each book id with its row position through putValue,
 * and each status method reads that back with getValue to find the row. Before it changes the
 * download status or progress and refreshes that single row, each status method checks that the
 * book at the position still has the requested id.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookdetail.BookshelfTasks;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.recyclerview.adapter2.PlayableListAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookItemHolder;

import java.util.ArrayList;

public class BookListAdapter extends PlayableListAdapter {

    /**
     * Rows in display order; only the constructor fills it, so getItemCount stays the same for the
     * adapter's life.
     */
    private ArrayList<BookEntry> items = new ArrayList<>();

    public BookListAdapter(Context context, Handler handler, ArrayList<BookInfo> list, BookItemHolder.BookItemListener callback) {
        super(context, handler, callback);
        for (BookInfo book : list) {
            items.add(new BookEntry(BookTypeUtil.ITEM_BOOK, -1L, -1, book, false));
        }
    }

    /* item status begin */
    public void pauseBook(int bookId) {
        // The id-to-position pair is only as fresh as the last bind of that row, so the id is
        // checked again against the book at that position before anything changes.
        int position = getValue(bookId);

        if (position >= 0) {
            BookInfo book = getBook(position);

            if (book != null && book.id == bookId) {
                // Status 2 is written directly; a mismatched id or a null book returns early, so
                // the row is neither changed nor refreshed.
                book.downloadStatus = 2;
            } else {
                return;
            }

            notifyItemChanged(position);
        }
    }

    public void processingBook(int bookId, int bookProgressNum) {
        int position = getValue(bookId);
        if (position >= 0) {
            BookInfo book = getBook(position);

            // Progress is written only when isBookInfoAvailable allows it, and the status is then
            // forced to 1.
            if (book != null && book.id == bookId && BookshelfTasks.isBookInfoAvailable(book)) {
                book.downloadProgress = bookProgressNum;
                if (book.downloadStatus != 1)
                    book.downloadStatus = 1;
            } else {
                return;
            }

            notifyItemChanged(position);
        }
    }

    public void updateDownloadPosition(int position, PeriodGoods periodGoods) {
        // Only refreshes the row at the given position when it holds a book; nothing on the entry
        // itself is changed here.
        if (position >= 0) {
            BookInfo book = getBook(position);

            if (book != null) {
                notifyItemChanged(position);
            }
        }
    }

    public void completeBook(int bookId) {
        int position = getValue(bookId);
        if (position >= 0) {
            BookInfo book = getBook(position);

            if (book != null && book.id == bookId) {
                book.downloadStatus = 3;
            } else {
                return;
            }
            notifyItemChanged(position);
        }
    }

    public void waitingBook(int bookId) {
        int position = getValue(bookId);
        if (position >= 0) {
            BookInfo book = getBook(position);

            if (book != null && book.id == bookId) {
                // A progress of 0 is raised to 3 before status 1 is set; for example, progress 0
                // becomes 3 while progress 40 stays 40.
                if (book.downloadProgress == 0) {
                    book.downloadProgress = 3;
                }
                book.downloadStatus = 1;
            } else {
                return;
            }
            notifyItemChanged(position);
        }
    }

    public void waitingAtMobileStatus(int bookId) {
        int position = getValue(bookId);
        if (position >= 0) {
            BookInfo book = getBook(position);

            // Same progress rule as waitingBook, but the status written is 4 instead of 1.
            if (book != null && book.id == bookId) {
                if (book.downloadProgress == 0) {
                    book.downloadProgress = 3;
                }
                book.downloadStatus = 4;
            } else {
                return;
            }
            notifyItemChanged(position);
        }
    }

    /* item status end */

    public BookInfo getBook(int position) {
        // A position at or beyond items.size() yields null, which the status methods treat as no
        // match.
        if (position < items.size()) {
            return (BookInfo) items.get(position).item;
        }

        return null;
    }

    @Override
    public void onItemSelected(int position) {
        BookEntry bookEntry = null;
        // Clears the entry's new flag; positions at or past the end of the list are ignored.
        if (position < items.size())
            bookEntry = items.get(position);

        if (bookEntry != null) {
            bookEntry.isNew = false;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookEntry bookEntry = items.get(position);
        BookInfo book = (BookInfo) bookEntry.item;
        // Records where this book is shown so that later status calls by id can find the row.
        putValue(book.id, position);
        ((BookItemHolder) holder).bindModel(bookEntry, position, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same shelf item layout, so viewType is not consulted.
        View view = inflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
        BookItemHolder holder = new BookItemHolder(view, this, handler, coverWidth, coverHeight, paddingStart, paddingEnd);
        ((BookItemHolder) holder).setListener(callback);
        return holder;
    }
}
