/*
 * Builds an image strip whose density and arrows are fixed at construction. The protected
 * constructor turns isImgSmall into a span count and isArrowShow into the arrows' visibility, and
 * the public constructor and the three subclasses differ only in those two flags. Each bind
 * replaces the adapter with the row's series and titles, then restores the saved scroll, and the
 * arrows act on whatever adapter is current.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;

/**
 * An image-list row: the row's series as images with their names, scrolling sideways, three to
 * the screen's width for mid-sized images and four for small ones; with arrows, the header has a
 * back and a forward arrow that move the list by one. This class serves
 * TYPE_IMG_LIST_MID_WITH_ARROW; its subclasses the other three image-list types.
 */
public class ChannelImgListHolder extends ChannelBaseHolder {

    private final RecyclerView rvChannel;
    private final CourseFilter courseFilter;
    private final ReaderCallback readerCallback;
    private final int spanCount;

    public ChannelImgListHolder(View itemView, Activity activity, CourseFilter courseFilter,
                                ProgressCallback progressCallback, ReaderCallback readerCallback) {
        this(itemView, courseFilter, progressCallback, readerCallback, false, true);
    }

    protected ChannelImgListHolder(View itemView, CourseFilter courseFilter, ProgressCallback progressCallback,
                                   ReaderCallback readerCallback, boolean isImgSmall, boolean isArrowShow) {
        super(itemView);
        this.courseFilter = courseFilter;
        this.readerCallback = readerCallback;
        this.spanCount = isImgSmall ? 4 : 3;
        rvChannel = itemView.findViewById(R.id.rv_channel);
        setupStrip(rvChannel, progressCallback);

        View prev = itemView.findViewById(R.id.tv_channel_prev);
        View next = itemView.findViewById(R.id.tv_channel_next);
        prev.setVisibility(isArrowShow ? View.VISIBLE : View.GONE);
        next.setVisibility(isArrowShow ? View.VISIBLE : View.GONE);
        prev.setOnClickListener(v -> moveBy(-1));
        next.setOnClickListener(v -> moveBy(1));
    }

    /**
     * Steps from the edge in the direction of travel, back from the first visible item and forward
     * from the last, then clamps to the list's bounds. For example, with 10 items and items 3 to 5
     * visible, forward scrolls to 6 and back scrolls to 2. With items 7 to 9 visible, forward
     * clamps to 9 and the list stays put. If no item is visible, the position is -1 and the clamp
     * sends the list to item 0.
     */
    private void moveBy(int step) {
        LinearLayoutManager lm = (LinearLayoutManager) rvChannel.getLayoutManager();
        int count = rvChannel.getAdapter() == null ? 0 : rvChannel.getAdapter().getItemCount();
        // An empty or unbound list has no target, and without this check count - 1 would be -1.
        if (count == 0) return;
        int from = step < 0 ? lm.findFirstVisibleItemPosition() : lm.findLastVisibleItemPosition();
        int to = Math.max(0, Math.min(count - 1, from + step));
        rvChannel.smoothScrollToPosition(to);
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, null);
        showSeries(rvChannel, book, readerCallback, courseFilter, spanCount, true);
        restoreScroll(rvChannel, subType);
    }
}
