package com.bravano.vvportal.microlib.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.model.Book;

import java.util.List;

/**
 * The image-search row of a micro-library channel (type 9901): the row's picture (its logo) over
 * the words searched for, and under them the titles of the items found, as the page hands them
 * in (ChannelAdapter.setSearchResults), with the searched words marked where the search marked
 * them.
 */
public class ChannelSearchImgHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivImage;
    private final TextView tvQuery;
    private final LinearLayout llResults;

    public ChannelSearchImgHolder(View itemView, int channelType, String channelCode, String query) {
        super(itemView);
        ivImage = itemView.findViewById(R.id.iv_search_img);
        tvQuery = itemView.findViewById(R.id.tv_search_query);
        llResults = itemView.findViewById(R.id.ll_search_results);
        ivImage.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivImage.setErrorImageResId(R.mipmap.ic_cover_default);
        tvQuery.setText(query);
    }

    public void bind(Book book) {
        BookLayoutUtil.setTopMargin(itemView, book);
        ImageLoader2.loadImage(ivImage, TextUtils.isEmpty(book.logoPhone) ? "" : ImageLoader2.getImageUrl(book.logoPhone));
    }

    public void showSearchResults(List<LibraryItem> items) {
        llResults.removeAllViews();
        for (LibraryItem item : items) {
            TextView tvItem = new TextView(itemView.getContext());
            tvItem.setText(item.titleSpan != null ? item.titleSpan : item.title);
            llResults.addView(tvItem);
        }
    }
}
