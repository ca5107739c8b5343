/*
 * Binds a micro-course row by choosing a source on each bind: the row's library groups when there
 * is at least one, otherwise its series. The chosen list and a matching list of titles go into a
 * new MicroLibAdapter. The other list is passed as null, and the flag tells the adapter which list
 * to read. The strip and its scroll tracking are set once, in the constructor.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.MicroLibAdapter;

import java.util.ArrayList;

/**
 * A micro-course row (type 11): the row's library groups, or its series when it has no groups,
 * scrolling sideways (MicroLibAdapter, in the page's layout style); the items carry their names
 * only when the page shows titles.
 */
public class ChannelMicroHolder extends ChannelBaseHolder {

    private final Activity activity;
    private final RecyclerView rvChannel;
    private final CourseFilter courseFilter;
    private final ReaderCallback readerCallback;
    private final int layoutStyle;
    private final boolean showTitle;

    public ChannelMicroHolder(View itemView, Activity activity, CourseFilter courseFilter, ProgressCallback progressCallback,
                              ReaderCallback readerCallback, int layoutStyle, boolean showTitle) {
        super(itemView);
        this.activity = activity;
        this.courseFilter = courseFilter;
        this.readerCallback = readerCallback;
        this.layoutStyle = layoutStyle;
        this.showTitle = showTitle;
        rvChannel = itemView.findViewById(R.id.rv_channel);
        setupStrip(rvChannel, progressCallback);
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, null);

        // Both a null and an empty groups list fall back to series, so a row with zero groups
        // still shows its series.
        boolean useMicroList = book.libraryGroups != null && !book.libraryGroups.isEmpty();
        ArrayList<LibraryGroup> groups = useMicroList ? new ArrayList<>(book.libraryGroups) : null;
        ArrayList<SeriesInfo> seriesList = useMicroList ? null : seriesOf(book);
        // One title is built per item, in the same order as the chosen list, so entry i of titles
        // belongs to item i. With showTitle false, each entry is an empty string rather than being
        // left out, which keeps the two counts equal.
        ArrayList<String> titles = new ArrayList<>();
        if (useMicroList) {
            for (LibraryGroup group : groups) {
                titles.add(showTitle ? group.groupName : "");
            }
        } else {
            for (String title : titlesOf(seriesList)) {
                titles.add(showTitle ? title : "");
            }
        }
        rvChannel.setAdapter(new MicroLibAdapter(activity, book, seriesList, groups, useMicroList, titles,
                readerCallback, courseFilter, layoutStyle));
        restoreScroll(rvChannel, subType);
    }
}
