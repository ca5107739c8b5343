/*
 * Shows one column of a special as a grid cell with its cover image and its display name. The
 * constructor looks up both views once, and bind fills them for each column the cell is recycled
 * to.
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
import com.bravano.vvportal.model.Book;

/**
 * A column book of a special, shown as its cover with its name.
 */
public class SpecialColumnImgHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivCover;
    private final TextView tvName;

    public SpecialColumnImgHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_special_cover);
        tvName = itemView.findViewById(R.id.tv_special_name);
        // The same fallback picture is shown while the cover loads and if the load fails.
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
    }

    /**
     * The name and the cover URL both come from column; the text comes from BookLayoutUtil and the
     * URL from ImageLoader2.
     */
    public void bind(int position, Book book, BookInfo column) {
        tvName.setText(BookLayoutUtil.getDisplayName(column));
        ImageLoader2.loadImage(ivCover, ImageLoader2.getCoverUrl(column));
    }
}
