/*
 * Binds one category cell: the constructor finds the cover and name views and sets the tap
 * listener once, and each bind stores the category and row that the listener passes on later, then
 * sets the name and starts loading the cover.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.Book;

/**
 * A category shown as a picture with its name. A tap hands the row and the category to the
 * callback, which opens the category's page.
 */
public class CategoryImgHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final BookPairCallback callback;

    private Category category;
    private Book book;

    public CategoryImgHolder(View itemView, CourseFilter courseFilter, BookPairCallback callback) {
        super(itemView);
        this.callback = callback;
        ivCover = itemView.findViewById(R.id.iv_category_cover);
        tvName = itemView.findViewById(R.id.tv_category_name);
        // The default cover shows while the image loads and again if loading fails, so a cell with
        // a missing or broken cover still shows a picture.
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
        itemView.setOnClickListener(v -> {
            // A tap before the first bind finds category null and does nothing; book is passed on
            // as it was bound and may itself be null.
            if (category != null && this.callback != null) {
                this.callback.onBookError(book, category);
            }
        });
    }

    public void bind(int position, Category category, Book book) {
        // These are kept in fields because the listener, set once in the constructor, reads
        // whichever category and row this recycled holder was last bound to.
        this.category = category;
        this.book = book;
        tvName.setText(category.name);
        ImageLoader2.loadImage(ivCover, ImageLoader2.getCoverUrl(category.cover, category.name, 0));
    }
}
