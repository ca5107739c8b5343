/*
 * Binds one slider page to a book. bind stores the book, loads its cover through ImageLoader2 and
 * sets the display name. The click listener installed once in the constructor reads the book and
 * listener fields at tap time. Because listener is not final, setListener can be called before or
 * after bind, and the next tap uses the latest value.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ContentItemCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.image.ImageLoader2;

/**
 * One page of a slider: a book's cover, with its name when the slider shows names.
 */
public class BannerSliderItemHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivCover;
    private final TextView tvName;
    private ContentItemCallback listener;

    private BookInfo book;

    public BannerSliderItemHolder(View itemView, CourseFilter courseFilter) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_slider_cover);
        tvName = itemView.findViewById(R.id.tv_slider_name);
        // Both placeholders are the default cover, shown while loading and on failure.
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
        itemView.setOnClickListener(v -> {
            // The slider may hand on a null listener when none was set yet.
            if (book != null && listener != null) {
                listener.onItemSelected(book);
            }
        });
    }

    public void setListener(ContentItemCallback listener) {
        this.listener = listener;
    }

    public void bind(BookInfo book, boolean showNames) {
        this.book = book;
        ImageLoader2.loadImage(ivCover, ImageLoader2.getCoverUrl(book));
        tvName.setText(BookLayoutUtil.getDisplayName(book));
        // GONE rather than INVISIBLE, so a hidden name takes no space under the cover.
        tvName.setVisibility(showNames ? View.VISIBLE : View.GONE);
    }
}
