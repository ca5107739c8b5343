/*
 * Shows one column of a special as a list row with its cover, name, short introduction and an
 * optional state label. The constructor looks up the views once, and bind refills them whenever
 * the holder is recycled to another column.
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
 * A column book of a special as a list row: cover, name, short introduction, and whether its
 * columns are complete or still coming out.
 */
public class SpecialColumnListHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvIntro;
    private final TextView tvState;

    public SpecialColumnListHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_special_cover);
        tvName = itemView.findViewById(R.id.tv_special_name);
        tvIntro = itemView.findViewById(R.id.tv_special_intro);
        tvState = itemView.findViewById(R.id.tv_special_state);
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
    }

    public void bind(int position, Book book, BookInfo column) {
        tvName.setText(BookLayoutUtil.getDisplayName(column));
        tvIntro.setText(column.simpleIntro);
        ImageLoader2.loadImage(ivCover, ImageLoader2.getCoverUrl(column));
        // The completed check comes first, so a column that reports both completed and updating
        // shows the completed text. A column that is neither hides the label. Each branch sets the
        // label's visibility because holders are reused: a label hidden for one column would
        // otherwise stay hidden when the row is bound to a completed one.
        if (column.isCompleted()) {
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(R.string.sts_11015);
        } else if (column.isUpdating()) {
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(R.string.sts_110151);
        } else {
            tvState.setVisibility(View.GONE);
        }
    }
}
