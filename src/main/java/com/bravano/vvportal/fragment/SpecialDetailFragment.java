/*
 * Shows a special's intro and lesson list, with an optional horizontal year and month filter row.
 * newInstance adds the hasSel and linked-to-block flags to the shared detail arguments.
 * onCreateView builds the lesson list, and builds the filter row only when hasSel is set. The
 * showBook override fills the title, intro and lessons, then rebuilds the filter from the lessons
 * the adapter holds, grouped by buildFilter into year and month entries.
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
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.SpecialFilterItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.recyclerview.adapter.SpecialDetailAdapter;
import com.bravano.vvportal.recyclerview.adapter.SpecialFilterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A special (a column book): its intro and its lessons. With hasSel the years and months its
 * lessons came out in are listed above them.
 */
public class SpecialDetailFragment extends BaseDetailFragment {

    private static final String KEY_HAS_SEL = "KEY_HAS_SEL";
    private static final String KEY_LINKED_TO_BLOCK = "KEY_LINKED_TO_BLOCK";

    private SpecialDetailAdapter adapter;
    /**
     * Stays null unless hasSel was set; showBook checks for null before filling it.
     */
    private SpecialFilterAdapter filterAdapter;

    /** The same book arguments as BookDetailFragment.newInstance, and whether the date filter shows. */
    public static SpecialDetailFragment newInstance(int channelID, int columnID, String columnCode, String categoryCode, long now,
                                                    boolean hasSel, boolean isLinkedToBlock) {
        // detailArgs supplies the shared book keys, and the two flags are added to that same
        // bundle.
        Bundle args = detailArgs(channelID, columnID, columnCode, categoryCode, now);
        args.putBoolean(KEY_HAS_SEL, hasSel);
        args.putBoolean(KEY_LINKED_TO_BLOCK, isLinkedToBlock);
        SpecialDetailFragment f = new SpecialDetailFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_detail, container, false);
        RecyclerView list = view.findViewById(R.id.rv_page_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SpecialDetailAdapter(getContext());
        // A lesson opens to be played, at that lesson.
        adapter.setOnItemClickListener(item -> BookLauncher.getInstance().openBookInfoAt(requireActivity(), book, item.id, true));
        list.setAdapter(adapter);
        // The filter row is set up and made visible only with hasSel; without it, filterAdapter is
        // never created.
        if (requireArguments().getBoolean(KEY_HAS_SEL)) {
            RecyclerView filter = view.findViewById(R.id.rv_special_filter);
            filter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            filterAdapter = new SpecialFilterAdapter(getContext());
            filter.setAdapter(filterAdapter);
            filter.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    protected void showBook(BookInfo book, BookDetail detail) {
        setTitle(book.name);
        ((TextView) requireView().findViewById(R.id.tv_page_text)).setText(book.intro);
        // Without multimedia there are no lessons, so the list and the filter keep what they
        // showed before.
        if (detail != null && detail.multimedia != null) {
            adapter.setItems(detail.multimedia.mediaList, book, false);
            if (filterAdapter != null) {
                // The filter is built from adapter.getItems() rather than mediaList, so it follows
                // the list the adapter kept after setItems.
                filterAdapter.setItems(buildFilter(adapter.getItems()));
            }
        }
    }

    /** Each year of the lessons (type 1), followed by its months, in the lessons' order. */
    private static List<SpecialFilterItem> buildFilter(List<MediaItem> lessons) {
        List<SpecialFilterItem> items = new ArrayList<>();
        // year and month hold the last entries added, so a new entry is added only when a lesson's
        // value differs from the lesson before it.
        SpecialFilterItem year = null;
        SpecialFilterItem month = null;
        for (MediaItem lesson : lessons) {
            // Example: lessons with years A, A, A, B and months 3, 3, 4, 4 give year A, month 3,
            // month 4, year B, month 4.
            if (year == null || year.year != lesson.year) {
                year = new SpecialFilterItem();
                year.type = 1;
                year.year = lesson.year;
                items.add(year);
                // Resetting month means the first lesson of a new year always adds a month entry,
                // even when its month equals the previous year's last month.
                month = null;
            }
            // Entries start only when the value changes from one lesson to the next, so lessons
            // not in date order can list the same year or month more than once.
            if (month == null || month.month != lesson.month) {
                month = new SpecialFilterItem();
                month.type = 2;
                month.year = lesson.year;
                month.month = lesson.month;
                items.add(month);
            }
        }
        return items;
    }
}
