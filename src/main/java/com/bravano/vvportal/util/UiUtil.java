package com.bravano.vvportal.util;

import android.app.Activity;
import android.view.View;

/** The window settings of the screens that show content over the whole screen. */
public final class UiUtil {

    private UiUtil() {
    }

    /**
     * The viewer's page fills the screen: the status and navigation bars hide, and come back for
     * a while when the reader swipes from an edge.
     */
    public static void applySystemUi(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
