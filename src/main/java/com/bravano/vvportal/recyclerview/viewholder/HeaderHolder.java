/*
 * Builds the bookshelf head: the background picture, the title colour that goes with it, and a
 * strip of cover views made by bindModel, one per book. bindModel throws away and rebuilds the
 * strip on every call. Each cover's tap reads the listener field when it happens, so a listener
 * set after bindModel still receives taps. A null listener makes the covers ignore taps.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.recyclerview.adapter2.PlayableListAdapter;

import java.util.ArrayList;

/**
 * The head of the bookshelf: a picture behind the title and the covers of the books read last.
 * A tap on a cover hands its book to the listener.
 */
public class HeaderHolder extends RecyclerView.ViewHolder {

    public interface HeaderListener {
        void onHeaderBookClick(BookInfo book);
    }

    private final ImageView ivBackground;
    private final TextView tvTitle;
    private final LinearLayout llBooks;
    /**
     * The three sizes are read from resources once, here, and used for every cover that bindModel
     * creates.
     */
    private final int coverWidth;
    private final int coverHeight;
    private final int coverMargin;
    private HeaderListener listener;

    public HeaderHolder(View itemView, PlayableListAdapter adapter) {
        super(itemView);
        ivBackground = itemView.findViewById(R.id.iv_shelf_header_bg);
        tvTitle = itemView.findViewById(R.id.tv_shelf_header_title);
        llBooks = itemView.findViewById(R.id.ll_shelf_header_books);
        coverWidth = itemView.getResources().getDimensionPixelSize(R.dimen.bs_header_cover_width);
        coverHeight = itemView.getResources().getDimensionPixelSize(R.dimen.bs_header_cover_height);
        coverMargin = itemView.getResources().getDimensionPixelSize(R.dimen.bs_item_layout_margin_h);
    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    public void bindModel(ArrayList<BookInfo> books) {
        // Clearing first keeps repeated binds from stacking covers. For example, binding three
        // books twice leaves three covers, not six.
        llBooks.removeAllViews();
        // The list must not be null, since the loop would throw; an empty list is allowed.
        for (BookInfo book : books) {
            NetworkImageView cover = new NetworkImageView(itemView.getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setDefaultImageResId(R.mipmap.ic_cover_default);
            cover.setErrorImageResId(R.mipmap.ic_cover_default);
            // Each cover gets the same fixed width and height and a margin after it, so covers sit
            // side by side at even spacing.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(coverWidth, coverHeight);
            lp.setMarginEnd(coverMargin);
            llBooks.addView(cover, lp);
            ImageLoader2.loadImage(cover, ImageLoader2.getCoverUrl(book));
            // The lambda captures this iteration's book, so each cover reports its own book, not
            // the last one in the list.
            cover.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onHeaderBookClick(book);
                }
            });
        }
        // An empty list hides the strip entirely rather than leaving an empty gap.
        llBooks.setVisibility(books.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts the picture behind the head; whiteIcon tells that the picture is dark, so the title is
     * drawn in white on it.
     */
    public void setBitmap(Bitmap bitmap, boolean whiteIcon) {
        ivBackground.setImageBitmap(bitmap);
        // For a light picture the title uses the bs_header_text colour from resources.
        tvTitle.setTextColor(whiteIcon ? Color.WHITE : itemView.getResources().getColor(R.color.bs_header_text));
    }
}
