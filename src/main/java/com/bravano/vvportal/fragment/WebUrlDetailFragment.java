/*
 * Shows one series as a page: its name and intro above a list of its pages. newInstance stores the
 * book, the series and a flag in the arguments, and onCreateView reads them back. The adapter gets
 * bookInfoCallback at the moment the view is built, so setCallbacks has to run on this instance
 * before then. The refresh callback goes to the base page through setRefreshCallback.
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
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.BannerNewsAdapter;

/**
 * A web series of a store row: its intro and its web pages. A tapped page goes to the
 * BookInfoCallback; closing the page (popped, not recreated) calls the RefreshCallback.
 */
public class WebUrlDetailFragment extends PageFragment {

    private static final String KEY_BOOK = "KEY_BOOK";
    private static final String KEY_SERIES = "KEY_SERIES";
    private static final String KEY_NAV_INFO = "KEY_NAV_INFO";

    /**
     * Kept only in a field, not in the arguments, so a new instance has none until setCallbacks
     * runs on it.
     */
    private BookInfoCallback bookInfoCallback;

    public static WebUrlDetailFragment newInstance(Book book, SeriesInfo seriesInfo, boolean isNavInfo) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOK, book);
        args.putSerializable(KEY_SERIES, seriesInfo);
        args.putBoolean(KEY_NAV_INFO, isNavInfo);
        WebUrlDetailFragment f = new WebUrlDetailFragment();
        f.setArguments(args);
        return f;
    }

    public void setCallbacks(RefreshCallback refreshCallback, BookInfoCallback bookInfoCallback) {
        setRefreshCallback(refreshCallback);
        this.bookInfoCallback = bookInfoCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so the fragment has to come from
        // newInstance.
        Bundle args = requireArguments();
        SeriesInfo series = (SeriesInfo) args.getSerializable(KEY_SERIES);
        // Inflation comes after the series is read, because its name and intro fill the title and
        // text views of this layout.
        View view = inflatePage(inflater, container, R.layout.fragment_list_page, 0);
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(series.name);
        ((TextView) view.findViewById(R.id.tv_page_text)).setText(series.intro);
        // The adapter keeps the callback held at this point, so a setCallbacks call made after the
        // view exists never reaches it.
        BannerNewsAdapter adapter = new BannerNewsAdapter(getContext(), null, bookInfoCallback);
        // The book and the series' news list together make the rows; a tapped row goes to the
        // callback given above.
        adapter.setData((Book) args.getSerializable(KEY_BOOK), series.newsList);
        RecyclerView recyclerView = view.findViewById(R.id.rv_page_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }
}
