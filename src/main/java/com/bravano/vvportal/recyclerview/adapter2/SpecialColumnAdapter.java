/*
 * Shows a list of BookInfo items in a RecyclerView using one holder type for every row, chosen by
 * the constructor flags. Course mode takes priority over image mode, and list mode is used when
 * neither is set. onBindViewHolder passes each item to whichever holder class onCreateViewHolder
 * built. setData replaces the whole list and the listener passed to holders.
 */
package com.bravano.vvportal.recyclerview.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnImgHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnListHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed to the image and list holders on bind; it stays null until setData or the
     * five-argument constructor sets it.
     */
    private Book listener;
    private final LayoutInflater inflater;
    private final boolean imageMode;
    private final boolean courseMode;

    /**
     * Public and mutable: code that changes it directly must notify the adapter itself.
     */
    public List<BookInfo> items;

    public SpecialColumnAdapter(Context context, boolean imageMode, boolean courseMode) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.imageMode = imageMode;
        this.courseMode = courseMode;
    }

    /**
     * The list must not be null, since it is added with addAll without the null check that setData
     * makes.
     */
    public SpecialColumnAdapter(Context context, boolean imageMode, boolean courseMode, Book listener, ArrayList<BookInfo> list) {
        this(context, imageMode, courseMode);
        this.listener = listener;
        items.addAll(list);
    }

    /**
     * A null list leaves the adapter empty; notifyDataSetChanged then rebinds every row.
     */
    public void setData(List<BookInfo> list, Book listener) {
        this.listener = listener;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookInfo bookInfo = items.get(position);

        // Dispatch follows the holder class that onCreateViewHolder created, and the course holder
        // gets only the BookInfo, without position or listener.
        if (holder instanceof SpecialColumnImgHolder) {
            ((SpecialColumnImgHolder) holder).bind(position, listener, bookInfo);
        } else if (holder instanceof SpecialColumnListHolder) {
            ((SpecialColumnListHolder) holder).bind(position, listener, bookInfo);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bind(bookInfo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is ignored and every row gets the same
        // layout.
        if (courseMode) {
            View view = inflater.inflate(R.layout.item_course, parent, false);
            return new BannerCourseItemHolder(view);
        } else {
            if (imageMode) {
                View view = inflater.inflate(R.layout.holder_banner_special_img, parent, false);
                return new SpecialColumnImgHolder(view);
            } else {
                View view = inflater.inflate(R.layout.holder_banner_special_list, parent, false);
                return new SpecialColumnListHolder(view);
            }

        }
    }


}
