package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.CourseListAdapter;

/**
 * A course row of a compact style (type 14, styles 0 and 1): the courses of the row's series one
 * under the other (CourseListAdapter), with big images in style 0 and a big-small list in style 1;
 * a course opens through the ReaderCallback.
 */
public class ChannelRecSeparateHolder extends ChannelBaseHolder {

    private final RecyclerView rvChannel;
    private final CourseFilter courseFilter;
    private final ReaderCallback readerCallback;
    private final int layoutStyle;

    public ChannelRecSeparateHolder(View itemView, CourseFilter courseFilter, ReaderCallback readerCallback, int layoutStyle) {
        super(itemView);
        this.courseFilter = courseFilter;
        this.readerCallback = readerCallback;
        this.layoutStyle = layoutStyle;
        rvChannel = itemView.findViewById(R.id.rv_channel);
        rvChannel.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        BookLayoutUtil.setTopMargin(itemView, book);
        bindHeader(book, null);
        rvChannel.setAdapter(new CourseListAdapter((Activity) itemView.getContext(), booksOf(book),
                book.style == 1, book.style == 0, layoutStyle, false, courseFilter, readerCallback, book));
    }
}
