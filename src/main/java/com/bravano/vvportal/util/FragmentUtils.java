package com.bravano.vvportal.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.course.CourseContentFragment;
import com.bravano.vvportal.entity.BookInfo;

public class FragmentUtils {

    public static void replaceFragment(FragmentManager fragmentManager, int containerResId, Fragment fragment, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(containerResId, fragment, tag);
        ft.addToBackStack((String) null);
        ft.commit();
    }

    /**
     * Does nothing when no fragment carries the tag. Otherwise it pops the back stack at once.
     */
    public static void popFragmentIfFound(FragmentManager fragmentManager, String tag) {
        if (fragmentManager.findFragmentByTag(tag) != null) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * The fading, back-stacked transaction that shows a book's content in the container; the
     * caller commits it (BookLauncher opens a full-screen book this way).
     */
    public static FragmentTransaction buildDetailTransaction(FragmentManager fragmentManager, BookInfo book, int containerId) {
        FragmentTransaction ft = FragmentNavigator.beginFadeTransaction(fragmentManager);
        ft.addToBackStack((String) null);
        ft.add(containerId, CourseContentFragment.newInstance(book), "FRAG_COURSE_CONTENT" + System.currentTimeMillis());
        return ft;
    }

}
