package com.bravano.vvportal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The steps that Launch can take after the start, as a user's taps would, through the app's own
 * views and classes. Each takes the activity on screen and its argument, and returns the activity
 * on screen afterwards (null when it stays the same).
 */
public class Steps {

    /** Taps the first view on screen whose text is the argument (or, failing that, its parent). */
    public static Activity tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalArgumentException("nothing on screen reads " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return null;
    }

    /** Goes back, as the back key does. */
    public static Activity back(Activity activity, String unused) {
        activity.onBackPressed();
        return null;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
