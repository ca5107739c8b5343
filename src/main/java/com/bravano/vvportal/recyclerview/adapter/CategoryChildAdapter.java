/*
 * Lists the children of one category, one row per child, all with the same layout.
 * onCreateViewHolder and onBindViewHolder only forward to createCategoryHolder and
 * bindCategoryHolder, which inflate the child layout with the listener and bind each child with
 * its position. The count is read from category.children on every call, so that list must not
 * change without the adapter being notified.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.recyclerview.viewholder.CategoryChildHolder;

public class CategoryChildAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final Category category;
    private CategoryChildHolder.CategoryChildListener listener;

    public CategoryChildAdapter(Context context, Category category, CategoryChildHolder.CategoryChildListener listener) {
        inflater = LayoutInflater.from(context);
        this.category = category;
        this.listener = listener;
    }

    public CategoryChildHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_category_child, parent, false);
        return new CategoryChildHolder(view, listener);
    }

    public void bindCategoryHolder(CategoryChildHolder holder, int position) {
        // Binds by index into category.children and also passes the position to the holder.
        holder.bindModel(position, category.children.get(position));
    }

    @Override
    public int getItemCount() {
        return category.children.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryHolder((CategoryChildHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The view type is passed on but does not affect which layout is inflated.
        return createCategoryHolder(parent, type);
    }
}
