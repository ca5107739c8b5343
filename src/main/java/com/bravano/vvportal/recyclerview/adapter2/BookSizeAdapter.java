/*
 * Base for adapters that need the book cover width and height in pixels, read from the
 * application's dimension resources once per instance.
 */
package com.bravano.vvportal.recyclerview.adapter2;

import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;

public abstract class BookSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final int bookWidth;
    protected final int bookHeight;

    {
        // Runs before any subclass constructor body, so both sizes are ready there; it needs
        // VVPApplication.instance to be set already.
        Resources resources = VVPApplication.instance.getResources();
        bookWidth = resources.getDimensionPixelSize(R.dimen.series_detail_book_width);
        bookHeight = resources.getDimensionPixelSize(R.dimen.series_detail_book_height);
    }
}
