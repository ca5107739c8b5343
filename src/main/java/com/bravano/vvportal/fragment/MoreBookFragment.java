/*
 * newInstance packs the row's values and its Book into the arguments. onCreateView reads back only
 * the name and the Book, flattens the Book's series into one list of books, and hands it with the
 * host's ReaderCallback to a CourseListAdapter2 in a three-column grid. setCallbacks keeps the
 * value and error callbacks and passes the refresh callback on to PageFragment, which calls it
 * when the page is removed.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.callback.ErrorCallback;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.callback.ValueCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.CourseListAdapter2;

import java.util.ArrayList;

/**
 * The "more books" page of a store row: every book of the row's series, under the row's name. A
 * tapped book opens through the host's ReaderCallback, as it does from the row; closing the page
 * (popped, not recreated) calls the RefreshCallback.
 */
public class MoreBookFragment extends PageFragment {

    private static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
    private static final String KEY_LABEL_ID = "KEY_LABEL_ID";
    private static final String KEY_CHANNEL_TYPE = "KEY_CHANNEL_TYPE";
    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_LAYOUT = "KEY_LAYOUT";
    private static final String KEY_COLUMN_CODE = "KEY_COLUMN_CODE";
    private static final String KEY_TIME = "KEY_TIME";
    private static final String KEY_BOOK = "KEY_BOOK";

    /** The books are shown as a grid of this many columns. */
    private static final int COLUMNS = 3;

    private ValueCallback valueCallback;
    private ErrorCallback errorCallback;

    public static MoreBookFragment newInstance(int channelId, String labelId, int channelType, String name, int layout,
                                               String columnCode, long now, Book book) {
        Bundle args = new Bundle();
        args.putInt(KEY_CHANNEL_ID, channelId);
        args.putString(KEY_LABEL_ID, labelId);
        args.putInt(KEY_CHANNEL_TYPE, channelType);
        args.putString(KEY_NAME, name);
        args.putInt(KEY_LAYOUT, layout);
        args.putString(KEY_COLUMN_CODE, columnCode);
        args.putLong(KEY_TIME, now);
        // The Book travels as a Serializable in the arguments, so a page rebuilt after recreation
        // reads the same Book again.
        args.putSerializable(KEY_BOOK, book);
        MoreBookFragment f = new MoreBookFragment();
        f.setArguments(args);
        return f;
    }

    public void setCallbacks(ValueCallback valueCallback, ErrorCallback errorCallback, RefreshCallback refreshCallback) {
        this.valueCallback = valueCallback;
        this.errorCallback = errorCallback;
        // PageFragment keeps this callback and calls its onRefresh in onDestroy only when the page
        // is being removed.
        setRefreshCallback(refreshCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when the page was not made by newInstance, so every page must
        // come from it.
        Bundle args = requireArguments();
        Book book = (Book) args.getSerializable(KEY_BOOK);
        ArrayList<BookInfo> books = new ArrayList<>();
        // A missing Book or series list leaves the list empty, and the count then reads 0.
        // Otherwise the series' books are appended in series order, so series of 2 and 3 books
        // give 5 books, with the first series' two first.
        if (book != null && book.seriesList != null) {
            for (SeriesInfo series : book.seriesList) {
                books.addAll(series.books);
            }
        }

        View view = inflatePage(inflater, container, R.layout.fragment_list_page, 0);
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(args.getString(KEY_NAME));
        ((TextView) view.findViewById(R.id.tv_page_text)).setText(getString(R.string.page_book_count, books.size()));
        RecyclerView recyclerView = view.findViewById(R.id.rv_page_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        // readerCallback is the one PageFragment took from the host at attach, and it is null when
        // the host is not a ReaderCallback; the adapter gets the same column count as the grid.
        recyclerView.setAdapter(new CourseListAdapter2(requireActivity(), books, new CourseFilter(getResources()), COLUMNS, readerCallback));
        return view;
    }
}
