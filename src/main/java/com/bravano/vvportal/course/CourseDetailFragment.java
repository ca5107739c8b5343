/*
 * Shows a course's detail page and opens its lesson list over it. newInstance uses the same
 * argument bundle as a book detail. showBook, given the loaded book and its detail, fills the
 * name, intro and lesson count, then enables the contents button. A tap on that button adds a
 * CourseContentFragment into this fragment's own container through FragmentNavigator.
 */
package com.bravano.vvportal.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.fragment.BaseDetailFragment;
import com.bravano.vvportal.util.FragmentNavigator;

/**
 * A course's detail: its name, how many lessons it has and its intro. Its contents (the lessons)
 * open over it in the same container, as CourseContentFragment.
 */
public class CourseDetailFragment extends BaseDetailFragment {

    /** The same arguments as a book's detail (BookDetailFragment.newInstance). */
    public static CourseDetailFragment newInstance(int channelID, int columnID, String columnCode, String categoryCode, long now) {
        CourseDetailFragment f = new CourseDetailFragment();
        f.setArguments(detailArgs(channelID, columnID, columnCode, categoryCode, now));
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail, container, false);
        // The listener is set at once, but openContents does nothing until the book is known.
        view.findViewById(R.id.btn_course_contents).setOnClickListener(v -> openContents());
        return view;
    }

    @Override
    protected void showBook(BookInfo book, BookDetail detail) {
        View view = requireView();
        setTitle(book.name);
        ((TextView) view.findViewById(R.id.tv_detail_name)).setText(book.name);
        ((TextView) view.findViewById(R.id.tv_detail_intro)).setText(book.intro);
        // The count is written only when the detail, its multimedia and its media list are all
        // present. Otherwise the lesson text keeps whatever the layout gives it.
        if (detail != null && detail.multimedia != null && detail.multimedia.mediaList != null) {
            ((TextView) view.findViewById(R.id.tv_course_lessons))
                    .setText(getString(R.string.sts_11003, String.valueOf(detail.multimedia.mediaList.size())));
        }
        // Enabled only here, after a book has been shown.
        view.findViewById(R.id.btn_course_contents).setEnabled(true);
    }

    private void openContents() {
        // A tap before the book is set does nothing.
        if (book != null) {
            // getId is this fragment's container id, so the contents open over this page in the
            // same container.
            FragmentNavigator.addCourseContentFragment(getParentFragmentManager(), book, getId());
        }
    }
}
