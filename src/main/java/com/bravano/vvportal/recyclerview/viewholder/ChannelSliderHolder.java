package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ContentItemCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.BannerSliderAdapter;

/**
 * A slider row (type 4): the books of the row's series as pages of the banner's height, one at a
 * time (BannerSliderAdapter, at most eight); a page hands its book to the ContentItemCallback.
 * While the row is on screen (start to stop) it turns to the next page every few seconds.
 */
public class ChannelSliderHolder extends ChannelBaseHolder {

    /** The time each page stays before the slider turns to the next. */
    private static final long TURN_DELAY_MS = 4000;

    private final RecyclerView rvSlider;
    private final LinearLayoutManager layoutManager;
    private final BannerSliderAdapter adapter;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getItemCount();
            if (count > 1) {
                int current = layoutManager.findFirstCompletelyVisibleItemPosition();
                rvSlider.smoothScrollToPosition(current < 0 || current + 1 >= count ? 0 : current + 1);
            }
            rvSlider.postDelayed(this, TURN_DELAY_MS);
        }
    };

    public ChannelSliderHolder(View itemView, CourseFilter courseFilter, ContentItemCallback contentItemCallback,
                               PlayerCallback playerCallback) {
        super(itemView);
        rvSlider = itemView.findViewById(R.id.rv_channel);
        ViewGroup.LayoutParams lp = rvSlider.getLayoutParams();
        lp.height = (int) BookLayoutUtil.getBannerHeightDefault();
        rvSlider.setLayoutParams(lp);
        layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvSlider.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(rvSlider);
        adapter = new BannerSliderAdapter(itemView.getContext(), courseFilter);
        adapter.setSliderListener(contentItemCallback);
        rvSlider.setAdapter(adapter);
    }

    public void bind(Book book) {
        BookLayoutUtil.setTopMargin(itemView, book);
        adapter.setItems(booksOf(book));
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        bind(book);
    }

    @Override
    public void start() {
        rvSlider.removeCallbacks(turnPage);
        rvSlider.postDelayed(turnPage, TURN_DELAY_MS);
    }

    @Override
    public void stop() {
        rvSlider.removeCallbacks(turnPage);
    }

    @Override
    public void release() {
        stop();
    }
}
