package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.Book;

/**
 * A course of a course row: cover, name, and either its price or how far it has been studied.
 * The adapter has already picked the layout (big image, small image, big-small list) from the
 * same flags it passes here, and sizes come from the row's layout manager.
 */
public class CourseItemHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvPrice;
    private final TextView tvPriceOrigin;
    private final TextView tvProgress;
    private final CourseFilter courseFilter;
    private final ReaderCallback readerCallback;

    private BookInfo course;

    public CourseItemHolder(View itemView, Activity activity, boolean isBigImage, boolean isBigSmall, int columns, CourseFilter courseFilter, ReaderCallback readerCallback, int total) {
        super(itemView);
        this.courseFilter = courseFilter;
        this.readerCallback = readerCallback;
        ivCover = itemView.findViewById(R.id.iv_course_cover);
        tvName = itemView.findViewById(R.id.tv_course_name);
        tvPrice = itemView.findViewById(R.id.tv_course_price);
        tvPriceOrigin = itemView.findViewById(R.id.tv_course_price_origin);
        tvProgress = itemView.findViewById(R.id.tv_course_progress);
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
        itemView.setOnClickListener(v -> {
            if (course != null && this.readerCallback != null) {
                this.readerCallback.onContentOpen(course);
            }
        });
    }

    /**
     * showProgress shows the share of the course studied in place of its price (a row whose
     * courses are all free has no prices to show); null counts as false.
     */
    public void bind(int position, BookInfo course, Boolean showProgress, Book book) {
        this.course = course;
        tvName.setText(BookLayoutUtil.getDisplayName(course));
        ImageLoader2.loadImage(ivCover, ImageLoader2.getCoverUrl(course));
        if (Boolean.TRUE.equals(showProgress)) {
            tvPrice.setVisibility(View.GONE);
            tvPriceOrigin.setVisibility(View.GONE);
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(courseFilter.resources.getString(R.string.course_progress, course.readProgress));
        } else {
            tvProgress.setVisibility(View.GONE);
            BookLayoutUtil.bindPriceLabels(course, tvPriceOrigin, tvPrice);
        }
    }
}
