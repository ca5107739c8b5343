/*
 * Feeds a banner slider with BookInfo entries and shows at most eight of them. setItems copies the
 * entries into an owned list and works out one showNames flag for the whole set, which every bound
 * holder receives. Holders get the CourseFilter from the constructor and whatever
 * ContentItemCallback was set when they were created. setSliderListener therefore has to run
 * before the first layout for the listener to reach them.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.callback.ContentItemCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.recyclerview.viewholder.BannerSliderItemHolder;

import java.util.ArrayList;

public class BannerSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BookInfo> items;
    private final CourseFilter clickListener;
    private ContentItemCallback listener;
    private LayoutInflater inflater;
    /**
     * True only when every item's type passes BookTypeUtil.showsName; it starts true and
     * clearItems resets it to true.
     */
    private boolean showNames;

    public BannerSliderAdapter(Context context, CourseFilter clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.clickListener = clickListener;
        showNames = true;
    }

    public void clearItems() {
        items.clear();
        showNames = true;
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored, so the previous listener stays in place.
     */
    public void setSliderListener(ContentItemCallback listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void setItems(ArrayList<BookInfo> items) {
        this.items.clear();

        // A null or empty list clears the slider but leaves showNames as it was.
        if (items == null || items.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        this.items.addAll(items);

        showNames = true;
        // One type that does not show names turns names off for every slide: three items where
        // only the second fails still gives showNames false for all three.
        for (BookInfo info : items) {
            if (!BookTypeUtil.showsName(info.type)) {
                showNames = false;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        // Caps the slider at eight: with 12 items only positions 0 to 7 are bound, and the rest
        // stay in the list without being shown.
        if (size >= 8) {
            return 8;
        } else {
            return size;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerSliderItemHolder) {
            ((BannerSliderItemHolder) holder).bind(items.get(position), showNames);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_banner_slider_item, parent, false);
        BannerSliderItemHolder holder = new BannerSliderItemHolder(v, clickListener);
        holder.setListener(listener);
        return holder;
    }

}
