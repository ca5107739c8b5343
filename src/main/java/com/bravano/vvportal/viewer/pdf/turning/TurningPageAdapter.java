package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.fragment.TurningFragment;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

/**
 * The pages of the up/down viewer, one row each. A row's id is its position, page - 1, which is
 * how TurningFragment finds the row of a page (findViewHolderForItemId). Rows tell the fragment's
 * controller when they come onto the screen and leave it.
 */
public class TurningPageAdapter extends RecyclerView.Adapter<TurningPageView> {

    private final BookActivity activity;
    private final PdfBookInfo bookInfo;
    private int pageCount;

    public TurningPageAdapter(Context context, PdfBookInfo bookInfo) {
        this.activity = (BookActivity) context;
        this.bookInfo = bookInfo;
        setHasStableIds(true);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public TurningPageView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TurningFragment fragment = activity.getTurningFragment();
        return new TurningPageView(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewer_item_turning_page, parent, false), fragment, bookInfo);
    }

    @Override
    public void onBindViewHolder(@NonNull TurningPageView holder, int position) {
        holder.bind(position + 1);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull TurningPageView holder) {
        holder.onShown();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull TurningPageView holder) {
        holder.onHidden();
    }

    @Override
    public void onViewRecycled(@NonNull TurningPageView holder) {
        holder.onRecycled();
    }

    /** The viewer closes: every row drops its image. */
    public void release() {
        pageCount = 0;
        notifyDataSetChanged();
    }
}
