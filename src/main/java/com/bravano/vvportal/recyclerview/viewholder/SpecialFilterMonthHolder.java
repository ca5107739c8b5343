package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.entity.SpecialFilterItem;

/**
 * A month of a special's date filter; the item's month is zero-based and shown from 1.
 */
public class SpecialFilterMonthHolder extends RecyclerView.ViewHolder {

    private final TextView tvMonth;

    public SpecialFilterMonthHolder(View itemView) {
        super(itemView);
        tvMonth = itemView.findViewById(R.id.tv_filter_month);
    }

    public void bind(SpecialFilterItem item) {
        tvMonth.setText(itemView.getResources().getString(R.string.special_filter_month, item.month + 1));
    }
}
