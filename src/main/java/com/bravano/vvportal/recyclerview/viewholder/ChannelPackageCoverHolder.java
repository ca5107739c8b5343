/*
 * Shows one book-set row as a package card built from the row's first series. The constructor sets
 * up the cover and "contents" taps once, and both read the book and series fields that bind
 * stores, so a tap always acts on whatever row was bound last. Before the first bind both fields
 * are null, so neither tap does anything. A row with no series falls back to the row's own name.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.Book;

/**
 * The cover row of a book set (type 1002): the package (the row's first series) with its cover,
 * name and introduction. The cover opens the package through the ReaderCallback; the "contents"
 * hands the row to the book set's BookSetClickListener.
 */
public class ChannelPackageCoverHolder extends RecyclerView.ViewHolder {

    /** The book set's host: a tap on a package's "contents". */
    public interface BookSetClickListener {
        void onBookSetClick(Book book);
    }

    /**
     * The view fields are looked up once in the constructor and reused for every row this holder
     * is rebound to.
     */
    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvIntro;
    private final TextView tvContents;
    private final ReaderCallback readerCallback;
    private final BookSetClickListener bookSetClickListener;

    /**
     * Set by bind and read by the tap listeners when a tap happens, not when they are created.
     */
    private Book book;
    private SeriesInfo series;

    public ChannelPackageCoverHolder(View itemView, ReaderCallback readerCallback, CourseFilter courseFilter,
                                     BookSetClickListener bookSetClickListener) {
        super(itemView);
        this.readerCallback = readerCallback;
        this.bookSetClickListener = bookSetClickListener;
        ivCover = itemView.findViewById(R.id.iv_package_cover);
        tvName = itemView.findViewById(R.id.tv_package_name);
        tvIntro = itemView.findViewById(R.id.tv_package_intro);
        tvContents = itemView.findViewById(R.id.tv_channel_more);
        ivCover.setDefaultImageResId(R.mipmap.ic_cover_default);
        ivCover.setErrorImageResId(R.mipmap.ic_cover_default);
        // Opens the package at position 0 with the flag false. The check on series also blocks the
        // tap for a row with a missing or empty series list.
        ivCover.setOnClickListener(v -> {
            if (series != null && readerCallback != null) {
                readerCallback.onBookPosition(book, series, false, 0);
            }
        });
        // Fixed at construction: without a listener the "contents" button is hidden for the life
        // of the holder, whatever rows it shows later.
        tvContents.setVisibility(bookSetClickListener == null ? View.GONE : View.VISIBLE);
        tvContents.setOnClickListener(v -> {
            if (book != null) {
                bookSetClickListener.onBookSetClick(book);
            }
        });
    }

    public void bind(Book book) {
        this.book = book;
        // Only the first series counts. A null list and an empty list are treated the same, both
        // giving null.
        series = book.seriesList == null || book.seriesList.isEmpty() ? null : book.seriesList.get(0);
        // Fallback path: the row's name with the intro cleared. The return keeps the series fields
        // below from being read through a null series.
        if (series == null) {
            tvName.setText(book.name);
            tvIntro.setText("");
            ImageLoader2.loadImage(ivCover, "");
            return;
        }
        tvName.setText(BookLayoutUtil.getDisplayTitle(series));
        tvIntro.setText(series.intro);
        // The cover address is built from the series' cover, name and update time.
        ImageLoader2.loadImage(ivCover, ImageLoader2.getCoverUrl(series.cover, series.name, series.updateTime));
    }
}
