package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.SeriesInfo;

/**
 * One banner of a row: the cover of a series, or of a library group in a micro-library row, with
 * the title the row gives it. spanCount banners share the screen's width.
 */
public class BannerItemHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivCover;
    private final TextView tvTitle;
    private final boolean showTitle;
    private final ReaderCallback readerCallback;
    private final boolean isMicro;

    private int position;
    private Book book;
    private SeriesInfo series;

    public BannerItemHolder(View itemView, boolean showTitle, ReaderCallback readerCallback, CourseFilter courseFilter, int spanCount, boolean isMicro) {
        super(itemView);
        this.showTitle = showTitle;
        this.readerCallback = readerCallback;
        this.isMicro = isMicro;
        ivCover = itemView.findViewById(R.id.iv_banner_cover);
        tvTitle = itemView.findViewById(R.id.tv_banner_title);
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
        if (spanCount > 0) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = DeviceUtil.getScreenWidth() / spanCount;
            itemView.setLayoutParams(lp);
        }
        itemView.setOnClickListener(v -> onItemClick());
    }

    /**
     * Exactly one of series and group is given: the group in a micro-library row, else the series.
     */
    public void bind(int position, Book book, SeriesInfo series, String title, LibraryGroup group) {
        this.position = position;
        this.book = book;
        this.series = series;
        String coverUrl = isMicro
                ? ImageLoader2.getCoverUrl(group.groupCover, group.groupName, group.updateTime)
                : ImageLoader2.getCoverUrl(series.cover, series.name, series.updateTime);
        ImageLoader2.loadImage(ivCover, coverUrl);
        tvTitle.setText(title);
        tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    /** A series opens through the reader callback; a library group has no page to open here. */
    private void onItemClick() {
        if (series != null && readerCallback != null) {
            readerCallback.onBookPosition(book, series, false, position);
        }
    }
}
