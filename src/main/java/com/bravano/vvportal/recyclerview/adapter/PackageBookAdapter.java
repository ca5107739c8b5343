/*
 * Lists the BookInfo entries of one package, each row a PackageBookHolder sized by the cover width
 * and height given to the constructor. Every holder shares the same SeriesInfo and ReaderCallback,
 * and binding passes only the row's position and its BookInfo. onCreateViewHolder and
 * onBindViewHolder simply forward to createHolder and bindViewHolder.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.recyclerview.viewholder.PackageBookHolder;

import java.util.ArrayList;

public class PackageBookAdapter extends RecyclerView.Adapter {

    private ArrayList<BookInfo> courses;

    private ReaderCallback displayConfig;
    private final LayoutInflater inflater;
    private Activity activity;
    private final float coverHeight;
    private final float coverWidth;
    private final SeriesInfo content;

    public PackageBookAdapter(Activity activity, ArrayList<BookInfo> courses, float w, float h, SeriesInfo content, ReaderCallback displayConfig) {
        this.activity = activity;
        this.coverWidth = w;
        this.coverHeight = h;
        this.content = content;
        this.displayConfig = displayConfig;
        this.inflater = LayoutInflater.from(activity);

        // A null list becomes an empty one, giving zero rows; a given list is kept by reference,
        // so the caller's later changes show after a notify.
        if (courses == null) {
            this.courses = new ArrayList<>();
        } else {
            this.courses = courses;
        }
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public PackageBookHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_package_content_book, parent, false);
        // The holder takes height before width, the reverse of the constructor's w, h order.
        return new PackageBookHolder(v, activity, coverHeight, coverWidth, content, displayConfig);
    }

    public void bindViewHolder(PackageBookHolder holder, int position) {
        BookInfo courseInfo = courses.get(position);
        holder.bind(position, courseInfo);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PackageBookHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
