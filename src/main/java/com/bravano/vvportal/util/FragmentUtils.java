package com.bravano.vvportal.util;

public class FragmentUtils {

    public static void replaceFragment(androidx.e.a.i fragmentManager, int containerResId, androidx.e.a.d fragment, String tag) {
        androidx.e.a.p ft = fragmentManager.a();
        ft.a(containerResId, fragment, tag);
        ft.a((String) null);
        ft.d();
    }

    /**
     * Does nothing when no fragment carries the tag. Otherwise it calls b() on the manager.
     */
    public static void popFragmentIfFound(androidx.e.a.i fragmentManager, String tag) {
        if (fragmentManager.a(tag) != null) {
            fragmentManager.b();
        }
    }

}
