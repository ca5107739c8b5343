/*
 * Shows a grid of courses from one BookInfo list, choosing for each item the banner layout or the
 * small image layout from its viewType. Callers replace, append to or clear the list through
 * setCourses, addCourses and clearCourses, and each of these refreshes the whole list. allFree
 * records whether every course is free and is passed to each small item holder at bind time.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.CourseItemHolder;

import java.util.ArrayList;

/**
 * Grid of courses where each course's viewType is also its view type.
 */
public class CourseListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: the constructor keeps the caller's list and getCourses returns it, so a
     * change on either side reaches the adapter without notification.
     */
    private ArrayList<BookInfo> courses;
    private boolean showCheckbox = false;
    private boolean selectable = false;
    private int columns;
    private Activity activity;
    private final boolean showTitle;
    private final CourseFilter clickListener;
    private final ReaderCallback imageLoader;
    private boolean allFree = false;
    private final boolean showPrice;
    private final LayoutInflater inflater;

    public CourseListAdapter2(Activity activity, ArrayList<BookInfo> courses, CourseFilter clickListener, int columns, ReaderCallback imageLoader) {
        this.columns = columns;
        this.activity = activity;
        this.clickListener = clickListener;
        this.showCheckbox = true;
        this.showTitle = false;
        this.selectable = false;
        this.showPrice = false;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(activity);

        // Starts as true without inspecting the given courses; only setCourses and addCourses
        // recompute it.
        allFree = true;
        if (courses != null) {
            this.courses = courses;
        } else {
            this.courses = new ArrayList<>();
        }
    }

    private void updateAllFree() {
        // An empty list counts as all free; the first course that is not free stops the scan.
        allFree = true;
        for (BookInfo bookInfo : courses) {
            if (!BookTypeUtil.isFree(bookInfo.chargeType)) {
                allFree = false;
                break;
            }
        }
    }

    public ArrayList<BookInfo> getCourses() {
        return courses;
    }

    public void setCourses(ArrayList<BookInfo> courses) {
        // If the caller passes the adapter's own list, it is copied first, since clearing
        // this.courses would otherwise empty the source before addAll; a null argument just leaves
        // the list empty.
        if (courses == this.courses) {
            courses = new ArrayList<>(courses);
        }
        this.courses.clear();
        if (courses != null && !courses.isEmpty()) {
            this.courses.clear();
            this.courses.addAll(courses);
        }
        updateAllFree();
        notifyDataSetChanged();
    }

    public void clearCourses() {
        this.courses.clear();
        allFree = true;
        notifyDataSetChanged();
    }

    public void addCourses(ArrayList<BookInfo> courses) {
        // A null or empty batch changes nothing and skips the refresh.
        if (courses != null && !courses.isEmpty()) {
            this.courses.addAll(courses);
            updateAllFree();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() { return courses.size(); }

    @Override
    public int getItemViewType(int position) {
        // The course's viewType field is the RecyclerView view type, and onCreateViewHolder picks
        // the layout from it.
        return courses.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookInfo courseInfo = courses.get(position);
        if (holder instanceof CourseItemHolder) {
            CourseItemHolder itemHolder = (CourseItemHolder) holder;
            // The current allFree value is passed at each bind, so a recomputed value shows only
            // once rows are bound again.
            itemHolder.bind(position, courseInfo, allFree, null);

        } else if (holder instanceof BannerCourseItemHolder) {
            BannerCourseItemHolder itemHolder = (BannerCourseItemHolder) holder;
            itemHolder.bind(courseInfo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // view type 10 uses the banner course layout
        if (viewType == 10) {
            View view = inflater.inflate(R.layout.item_course, parent, false);
            holder = new BannerCourseItemHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_small_img, parent, false);
            // The course count is captured when the holder is created and is not updated when the
            // list later changes.
            holder = new CourseItemHolder(view, activity, showPrice, showTitle, columns, clickListener, imageLoader, courses.size());
        }

        return holder;
    }
}
