/*
 * Shows a sub-category's name and reports taps. bindModel records the position and item, and the
 * click listener set in the constructor passes those recorded values to the listener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bean.CategoryItem;

/**
 * A sub-category of a category: its name. A tap hands the sub-category to the listener.
 */
public class CategoryChildHolder extends RecyclerView.ViewHolder {

    public interface CategoryChildListener {
        void onChildClick(int position, CategoryItem child);
    }

    private final TextView tvName;
    private final CategoryChildListener listener;

    /**
     * The position is the one given at bind time, not re-read from the adapter when tapped.
     */
    private int position;
    private CategoryItem child;

    public CategoryChildHolder(View itemView, CategoryChildListener listener) {
        super(itemView);
        this.listener = listener;
        tvName = itemView.findViewById(R.id.tv_category_child_name);
        itemView.setOnClickListener(v -> {
            // Taps before any bind, or with no listener, are ignored.
            if (child != null && this.listener != null) {
                this.listener.onChildClick(position, child);
            }
        });
    }

    public void bindModel(int position, CategoryItem child) {
        this.position = position;
        this.child = child;
        tvName.setText(child.name);
    }
}
