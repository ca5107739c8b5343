package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ProgressCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.adapter.PackageBookAdapter;

/**
 * The content row of a book set (type 1001): the books of the package (the row's first series)
 * in a grid with the bookshelf's cover size, three columns on a phone, four on a pad and six on a
 * pad in landscape (PackageBookAdapter); a book opens through the ReaderCallback.
 */
public class ChannelPackageContentHolder extends ChannelBaseHolder {

    private final Activity activity;
    private final RecyclerView rvChannel;
    private final ReaderCallback readerCallback;

    public ChannelPackageContentHolder(View itemView, Activity activity, ProgressCallback progressCallback,
                                       ReaderCallback readerCallback, CourseFilter courseFilter) {
        super(itemView);
        this.activity = activity;
        this.readerCallback = readerCallback;
        rvChannel = itemView.findViewById(R.id.rv_channel);
        int columns = DeviceUtil.isPad() ? (DeviceUtil.isLandscape() ? 6 : 4) : 3;
        rvChannel.setLayoutManager(new GridLayoutManager(itemView.getContext(), columns));
    }

    @Override
    public void bind(int position, Book book, Integer subType) {
        this.position = position;
        SeriesInfo series = seriesOf(book).isEmpty() ? null : book.seriesList.get(0);
        if (tvTitle != null) {
            tvTitle.setText(series == null ? book.name : BookLayoutUtil.getDisplayTitle(series));
        }
        if (tvMore != null) {
            tvMore.setVisibility(View.GONE);
        }
        int[] size = BookLayoutUtil.calcBookItemSize();
        rvChannel.setAdapter(new PackageBookAdapter(activity, series == null ? null : series.books,
                size[0], size[1], series, readerCallback));
    }
}
