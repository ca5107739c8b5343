/*
 * Binds a course to a banner row. The constructor finds the cover and name views once, and bind
 * sets the display name from BookLayoutUtil and loads the cover URL through ImageLoader2.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.image.ImageLoader2;

/**
 * A course shown as a banner: its cover across the row and its name below.
 */
public class BannerCourseItemHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivCover;
    private final TextView tvName;

    public BannerCourseItemHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_course_cover);
        tvName = itemView.findViewById(R.id.tv_course_name);
        // The default cover shows while the image loads and also when loading fails.
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
    }

    /**
     * Rebinding a recycled holder overwrites both the name and the cover request.
     */
    public void bind(BookInfo course) {
        tvName.setText(BookLayoutUtil.getDisplayName(course));
        ImageLoader2.loadImage(ivCover, ImageLoader2.getCoverUrl(course));
    }
}
