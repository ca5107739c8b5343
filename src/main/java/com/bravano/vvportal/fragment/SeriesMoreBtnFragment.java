/*
 * Lists the series carried by a Book passed in the arguments. newInstance packs the book into the
 * arguments, and onCreate reads it back into the book field. onCreateView then titles the page
 * with the book's name and hands the series, with a matching list of display titles, to a
 * ChannelAdapter.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.ChannelAdapter;

import java.util.ArrayList;

/**
 * The "more" page of a store row: every series of the row, each with its title. A tapped series
 * opens through the host's ReaderCallback, as it does from the row.
 */
public class SeriesMoreBtnFragment extends PageFragment {

    private static final String KEY_TIME = "KEY_TIME";
    private static final String KEY_BOOK = "KEY_BOOK";
    private static final String KEY_STUDY_PART = "KEY_STUDY_PART";

    /**
     * Read from the arguments in onCreate, which the fragment lifecycle runs before onCreateView
     * reads the book's name and series.
     */
    private Book book;

    public static SeriesMoreBtnFragment newInstance(long now, Book book, boolean isStudyPart) {
        Bundle args = new Bundle();
        args.putLong(KEY_TIME, now);
        args.putSerializable(KEY_BOOK, book);
        args.putBoolean(KEY_STUDY_PART, isStudyPart);
        SeriesMoreBtnFragment f = new SeriesMoreBtnFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (Book) requireArguments().getSerializable(KEY_BOOK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_list_page, 0);
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(book.name);
        // A null seriesList gives an empty list, so the page shows no rows; otherwise the adapter
        // gets its own list object, not the book's.
        ArrayList<SeriesInfo> series = book.seriesList == null ? new ArrayList<>() : new ArrayList<>(book.seriesList);
        ArrayList<String> titles = new ArrayList<>();
        // titles is filled in the same order as series, so entry i of one belongs to entry i of
        // the other.
        for (SeriesInfo s : series) {
            titles.add(BookLayoutUtil.getDisplayTitle(s));
        }
        RecyclerView recyclerView = view.findViewById(R.id.rv_page_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ChannelAdapter(getContext(), book, series, titles, null, null, false,
                readerCallback, null, null, true, false, null, 0));
        return view;
    }
}
