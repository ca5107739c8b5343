package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.CourseListAdapter2;

/**
 * A course row of the other styles (type 14, style 2 and up): the courses of the row's series in
 * a grid of as many equal columns as the style's number (CourseListAdapter2); a course opens
 * through the ReaderCallback.
 */
public class ChannelRecEqualHolder extends ChannelBaseHolder {

    private final RecyclerView rvChannel;
    private final CourseFilter courseFilter;
    private final ReaderCallback readerCallback;

    public ChannelRecEqualHolder(View itemView, CourseFilter courseFilter, ReaderCallback readerCallback, int layoutStyle) {
        super(itemView);
        this.courseFilter = courseFilter;
        this.readerCallback = readerCallback;
        rvChannel = itemView.findViewById(R.id.rv_channel);
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, null);
        int columns = Math.max(2, book.style);
        rvChannel.setLayoutManager(new GridLayoutManager(itemView.getContext(), columns));
        rvChannel.setAdapter(new CourseListAdapter2((Activity) itemView.getContext(), booksOf(book),
                courseFilter, columns, readerCallback));
    }
}
