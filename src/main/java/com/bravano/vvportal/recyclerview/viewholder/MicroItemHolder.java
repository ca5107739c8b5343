package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.model.Book;

/**
 * An item of a micro-library row: the cover of a library group (useMicroList) or of a series, with
 * the title the row gives it. Either opens through the reader callback, a group with no series.
 */
public class MicroItemHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivCover;
    private final TextView tvTitle;
    private final ReaderCallback readerCallback;
    private final boolean useMicroList;

    private int position;
    private Book book;
    private SeriesInfo series;

    public MicroItemHolder(View itemView, ReaderCallback readerCallback, int displayMode, boolean useMicroList) {
        super(itemView);
        this.readerCallback = readerCallback;
        this.useMicroList = useMicroList;
        ivCover = itemView.findViewById(R.id.iv_micro_cover);
        tvTitle = itemView.findViewById(R.id.tv_micro_title);
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
        itemView.setOnClickListener(v -> {
            if (this.readerCallback != null) {
                this.readerCallback.onBookPosition(book, series, false, position);
            }
        });
    }

    /**
     * Exactly one of series and group is given, matching useMicroList.
     */
    public void bind(int position, Book book, SeriesInfo series, String title, CourseFilter courseFilter, LibraryGroup group) {
        this.position = position;
        this.book = book;
        this.series = series;
        String coverUrl = useMicroList
                ? ImageLoader2.getCoverUrl(group.groupCover, group.groupName, group.updateTime)
                : ImageLoader2.getCoverUrl(series.cover, series.name, series.updateTime);
        ImageLoader2.loadImage(ivCover, coverUrl);
        tvTitle.setText(title);
    }
}
