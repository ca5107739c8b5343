/*
 * Lists BookInfo courses as rows whose layout is picked by two flags: big-small first, then big
 * image, else small image. Every row is built as a CourseItemHolder carrying the display mode,
 * click filter, reader callback and course count. Binding passes each course with the shared
 * showProgress flag and Book.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.CourseItemHolder;

import java.util.ArrayList;

public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BookInfo> courses;

    private int displayMode;
    private final LayoutInflater inflater;
    /**
     * Public and read on each bind, so a change takes effect for rows bound afterwards, for
     * example after notifyDataSetChanged.
     */
    public Boolean showProgress;
    private Activity activity;
    private final boolean isBigSmall;
    private final CourseFilter clickListener;
    private final boolean isBigImage;
    private final ReaderCallback displayConfig;
    private final Book book;

    public CourseListAdapter(Activity activity, ArrayList<BookInfo> courses, boolean isBigSmall, boolean isBigImage, int displayMode, Boolean showProgress, CourseFilter clickListener, ReaderCallback displayConfig, Book book) {
        this.displayMode = displayMode;
        this.activity = activity;
        this.isBigSmall = isBigSmall;
        this.clickListener = clickListener;
        this.isBigImage = isBigImage;
        this.displayConfig = displayConfig;
        this.inflater = LayoutInflater.from(activity);
        this.book = book;
        // A null list becomes an empty one; a given list is kept by reference, so the caller's
        // changes show after a notify.
        if (courses == null) {
            this.courses = new ArrayList<>();
        } else {
            this.courses = courses;
        }
        this.showProgress = showProgress;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookInfo courseInfo = courses.get(position);
        if (holder instanceof CourseItemHolder) {
            ((CourseItemHolder) holder).bind(position, courseInfo, showProgress, book);
        } else {
            ((BannerCourseItemHolder) holder).bind(courseInfo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // isBigSmall wins when both flags are true; isBigImage alone gives the big image layout.
        if (isBigSmall) {
            view = inflater.inflate(R.layout.item_big_small_list, parent, false);
        } else if (isBigImage) {
            view = inflater.inflate(R.layout.item_big_img, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_small_img, parent, false);
        }
        // courses.size() is read when the holder is created, so a holder reused after the list
        // grows or shrinks still carries the earlier count.
        return new CourseItemHolder(view, activity, isBigImage, isBigSmall, displayMode, clickListener, displayConfig, courses.size());
    }

}
