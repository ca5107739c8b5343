package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.model.Book;

/**
 * A "more" button row (types 19 series, 20 column, 21 activity): one button with the row's name,
 * or the kind of its page when the row has no name. The button opens the row's page through the
 * host, which is the page's BookInfoCallback (onBookLoaded with the row).
 */
public class ChannelSeriesMoreButtonHolder extends RecyclerView.ViewHolder {

    private final TextView tvButton;
    private final Activity activity;
    private final boolean isActivity;
    private final boolean isSeries;

    private Book book;

    public ChannelSeriesMoreButtonHolder(View itemView, Activity activity, boolean isActivity, boolean isSeries) {
        super(itemView);
        this.activity = activity;
        this.isActivity = isActivity;
        this.isSeries = isSeries;
        tvButton = itemView.findViewById(R.id.tv_channel_more_btn);
        tvButton.setOnClickListener(v -> {
            if (book != null && activity instanceof BookInfoCallback) {
                ((BookInfoCallback) activity).onBookLoaded(book);
            }
        });
    }

    public void bind(int position, Book book) {
        this.book = book;
        BookLayoutUtil.setTopMargin(itemView, book);
        if (!TextUtils.isEmpty(book.name)) {
            tvButton.setText(book.name);
        } else if (isSeries) {
            tvButton.setText(R.string.channel_more_series);
        } else if (isActivity) {
            tvButton.setText(R.string.channel_more_activities);
        } else {
            tvButton.setText(R.string.channel_more_columns);
        }
    }
}
