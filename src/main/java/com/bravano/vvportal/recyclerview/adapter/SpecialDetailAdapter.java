/*
 * Shows media items in rows, each bound with one shared book configuration, and reports row taps
 * to an optional listener. setItems replaces the list and always re-sorts by item index. sortItems
 * re-sorts only when the order flag changes. Both go through applySort, which sorts in place and
 * refreshes every row.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.recyclerview.viewholder.SpecialDetailItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialDetailAdapter extends RecyclerView.Adapter<SpecialDetailItemHolder> {
    private final LayoutInflater inflater;
    /**
     * Holds the last order applied and starts false, so sortItems(false) before any setItems does
     * nothing.
     */
    public boolean ascending;
    private BookInfo config;
    private List<MediaItem> items;
    private OnItemClickListener listener;

    /** A tap on a row, with its item. */
    public interface OnItemClickListener {
        void onItemClick(MediaItem item);
    }

    public SpecialDetailAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    @Override
    public SpecialDetailItemHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = inflater.inflate(R.layout.holder_special_detail_content_item, parent, false);
        return new SpecialDetailItemHolder(view);
    }

    /**
     * Returns the adapter's own list, not a copy, so changing it directly skips the refresh that
     * setItems and applySort perform.
     */
    public List<MediaItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(SpecialDetailItemHolder holder, int position) {
        MediaItem item = items.get(position);
        holder.bind(config, item);
        // The listener is read at tap time, so setting it after rows are bound still takes effect.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item);
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<MediaItem> items, BookInfo config, boolean ascending) {
        this.config = config;

        this.items.clear();

        // Copies the given elements into the adapter's list; a null argument leaves it empty.
        if (items != null) this.items.addAll(items);

        applySort(ascending, true);
    }

    public void sortItems(boolean ascending) {
        applySort(ascending, false);
    }

    public void applySort(boolean ascending, boolean forceSort) {
        // forceSort is needed after new data arrives, because the flag alone may be unchanged.
        if (forceSort || (this.ascending != ascending)) {
            this.ascending = ascending;
            Collections.sort(items, (o1, o2) -> compareByIndex(ascending, o1, o2));
            notifyDataSetChanged();
        }
    }

    private static int compareByIndex(boolean ascending, MediaItem o1, MediaItem o2) {
        // With the flag true a larger index sorts first, so indexes 1, 3, 2 become 3, 2, 1; with
        // false they become 1, 2, 3.
        if (ascending) return -(o1.index - o2.index);
        else return o1.index - o2.index;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
