/*
 * Shows one year of a special's date filter as a label.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.entity.SpecialFilterItem;

/**
 * A year of a special's date filter.
 */
public class SpecialFilterYearHolder extends RecyclerView.ViewHolder {

    private final TextView tvYear;

    public SpecialFilterYearHolder(View itemView) {
        super(itemView);
        tvYear = itemView.findViewById(R.id.tv_filter_year);
    }

    public void bind(SpecialFilterItem item) {
        // The year is formatted into special_filter_year as it is, unlike the month holder, which
        // adds 1 to its zero-based month.
        tvYear.setText(itemView.getResources().getString(R.string.special_filter_year, item.year));
    }
}
