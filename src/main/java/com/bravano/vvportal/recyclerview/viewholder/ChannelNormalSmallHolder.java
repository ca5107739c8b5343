/*
 * Picks one of three modes on each bind from the row's data. Categories, when present, take
 * precedence and show as a vertical list; otherwise library groups, when present, fill a
 * horizontal strip; otherwise the row's series do. Both layout managers are made once and swapped
 * in on each bind, and a new ChannelAdapter receives every list along with flags naming the mode.
 * The saved position is restored only in the strip modes.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.ChannelAdapter;

import java.util.ArrayList;

/**
 * A normal-small row (type 16): small banners of the row's series, or of its library groups in a
 * micro-library row, three to the screen's width, scrolling sideways; a row of categories lists
 * them instead. The header's "more" opens the row's page of more books (PlayerCallback). The
 * recommended and plain variants (types 2 and 3) are its subclasses.
 */
public class ChannelNormalSmallHolder extends ChannelBaseHolder {

    private final RecyclerView rvChannel;
    private final CourseFilter courseFilter;
    private final ReaderCallback readerCallback;
    private final BookPairCallback bookPairCallback;
    private final PlayerCallback playerCallback;
    private final boolean showTitle;
    private final boolean showMore;
    /**
     * Both managers are made once, so each bind only swaps which one the list uses, letting a
     * recycled holder move between a category list and a strip.
     */
    private final LinearLayoutManager stripLayout;
    private final LinearLayoutManager listLayout;

    public ChannelNormalSmallHolder(View itemView, Activity activity, CourseFilter courseFilter, ProgressCallback progressCallback,
                                    ReaderCallback readerCallback, BookPairCallback bookPairCallback,
                                    PlayerCallback playerCallback, int layoutStyle) {
        // The public constructor shows both the titles and the "more"; the protected one lets
        // subclasses turn either of them off.
        this(itemView, courseFilter, progressCallback, readerCallback, bookPairCallback, playerCallback, true, true);
    }

    protected ChannelNormalSmallHolder(View itemView, CourseFilter courseFilter, ProgressCallback progressCallback,
                                       ReaderCallback readerCallback, BookPairCallback bookPairCallback,
                                       PlayerCallback playerCallback, boolean showTitle, boolean showMore) {
        super(itemView);
        this.courseFilter = courseFilter;
        this.readerCallback = readerCallback;
        this.bookPairCallback = bookPairCallback;
        this.playerCallback = playerCallback;
        this.showTitle = showTitle;
        this.showMore = showMore;
        rvChannel = itemView.findViewById(R.id.rv_channel);
        stripLayout = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        listLayout = new LinearLayoutManager(itemView.getContext());
        // Unlike setupStrip, this only adds the scroll tracker, because the layout manager is
        // chosen on each bind. The tracker's cast to LinearLayoutManager holds for both managers.
        trackScroll(rvChannel, progressCallback);
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, showMore && playerCallback != null ? v -> openMore(book) : null);

        // Categories take precedence, so a row with both categories and library groups is a
        // channel-mode row and its groups are ignored. For example, 2 categories and 5 groups give
        // isChannelMode true and isMicroMode false.
        boolean isChannelMode = book.categories != null && !book.categories.isEmpty();
        boolean isMicroMode = !isChannelMode && book.libraryGroups != null && !book.libraryGroups.isEmpty();
        // The series list is built in every mode and passed to the adapter even when groups or
        // categories are what it shows.
        ArrayList<SeriesInfo> seriesList = seriesOf(book);
        ArrayList<String> titles;
        ArrayList<LibraryGroup> groups = null;
        if (isMicroMode) {
            groups = new ArrayList<>(book.libraryGroups);
            titles = new ArrayList<>();
            for (LibraryGroup group : groups) {
                titles.add(group.groupName);
            }
        } else {
            titles = titlesOf(seriesList);
        }
        ArrayList<Category> categories = isChannelMode ? new ArrayList<>(book.categories) : null;

        rvChannel.setLayoutManager(isChannelMode ? listLayout : stripLayout);
        rvChannel.setAdapter(new ChannelAdapter(itemView.getContext(), book, seriesList, titles, categories, groups,
                isMicroMode, readerCallback, bookPairCallback, playerCallback, showTitle, isChannelMode, courseFilter, 3));
        // The saved position is an index into the horizontal strip, so a category list is not
        // scrolled to it.
        if (!isChannelMode) {
            restoreScroll(rvChannel, subType);
        }
    }

    /** The row's page of more books: its channel, type, name, layout and code. */
    private void openMore(Book book) {
        // Passes an empty label where CategoryListHolder passes a category id.
        playerCallback.onPlayerSetup(book.channelId, "", book.bookType, book.name, book.layoutType, book.identifier, book);
    }
}
