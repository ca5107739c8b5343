/*
 * Shows one book of a package as a cover, its name and an action icon. The cover size is fixed
 * once in the constructor, while bind only swaps the name, image and icon. A tap asks
 * BookLayoutUtil which action the bound book needs at that moment and dispatches it to the reader
 * callback.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.image.ImageLoader2;

/**
 * A book of a package: its cover at the package's cover size, its name and the icon of what a tap
 * does (read, log in or buy). A tap hands the book and that action to the reader callback.
 */
public class PackageBookHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final ImageView ivAction;
    private final ReaderCallback readerCallback;

    private BookInfo book;

    /**
     * The sizes come in height-then-width order, the reverse of the order they are applied below.
     */
    public PackageBookHolder(View itemView, Activity activity, float coverHeight, float coverWidth, SeriesInfo series, ReaderCallback readerCallback) {
        super(itemView);
        this.readerCallback = readerCallback;
        ivCover = itemView.findViewById(R.id.iv_package_book_cover);
        tvName = itemView.findViewById(R.id.tv_package_book_name);
        ivAction = itemView.findViewById(R.id.iv_package_book_action);
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
        // The int casts drop the fraction, so a width of 180.7 becomes 180 pixels.
        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        lp.width = (int) coverWidth;
        lp.height = (int) coverHeight;
        ivCover.setLayoutParams(lp);
        // Nothing happens on a tap until bind has stored a book, or when there is no callback.
        itemView.setOnClickListener(v -> {
            if (book != null && this.readerCallback != null) {
                // The action type is worked out when the tap happens, from the book bound at that
                // time, not when the row was bound.
                BookLayoutUtil.dispatchBookAction(this.readerCallback, book, BookLayoutUtil.getBookActionType(book));
            }
        });
    }

    public void bind(int position, BookInfo book) {
        this.book = book;
        tvName.setText(BookLayoutUtil.getDisplayName(book));
        ImageLoader2.loadImage(ivCover, ImageLoader2.getCoverUrl(book));
        // Sets the icon from the same bound book, with both flags false.
        BookLayoutUtil.setActionIcon(false, book, ivAction, false);
    }
}
