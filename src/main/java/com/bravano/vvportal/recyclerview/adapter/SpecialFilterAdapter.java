/*
 * Shows a filter list that mixes year and month rows. Each item's type field picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the item to
 * whichever holder class it got. setItems replaces the contents and refreshes all rows.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.entity.SpecialFilterItem;
import com.bravano.vvportal.recyclerview.viewholder.SpecialFilterMonthHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialFilterYearHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List<SpecialFilterItem> items;

    public SpecialFilterAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    public void setItems(List<SpecialFilterItem> items) {
        this.items.clear();
        // The caller's elements are copied, so later changes to that list do not reach the
        // adapter; null just empties it.
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecialFilterItem item = items.get(position);
        if (holder instanceof SpecialFilterYearHolder) {
            ((SpecialFilterYearHolder) holder).bind(item);
        } else if (holder instanceof SpecialFilterMonthHolder) {
            ((SpecialFilterMonthHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 gives a year row; every other value, including 0, falls through to a month
        // row.
        if (viewType == 1) {
            View view = this.inflater.inflate(R.layout.holder_special_detail_filter_year, parent, false);
            return new SpecialFilterYearHolder(view);
        }
        View view = this.inflater.inflate(R.layout.holder_special_detail_filter_month, parent, false);
        return new SpecialFilterMonthHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read per position, so an item's type field decides which holder class
        // onBindViewHolder later receives for it.
        return this.items.get(position).type;
    }
}
