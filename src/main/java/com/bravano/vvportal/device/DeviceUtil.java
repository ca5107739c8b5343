package com.bravano.vvportal.device;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.bravano.vvportal.VVPApplication;

/**
 * What the layouts need to know of the device's screen, read from the application's resources,
 * so the answers follow rotation.
 */
public final class DeviceUtil {

    /** The smallest width, in dp, from which a device counts as a pad. */
    private static final int PAD_SMALLEST_WIDTH_DP = 600;

    private DeviceUtil() {
    }

    private static Configuration getConfiguration() {
        return VVPApplication.instance.getResources().getConfiguration();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return VVPApplication.instance.getResources().getDisplayMetrics();
    }

    public static boolean isPad() {
        return getConfiguration().smallestScreenWidthDp >= PAD_SMALLEST_WIDTH_DP;
    }

    public static boolean isLandscape() {
        return getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Android's large and extra-large screen size classes. */
    public static boolean isLargeScreen() {
        int size = getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /** The screen height less the status bar. */
    public static int getWindowHeight() {
        Resources res = VVPApplication.instance.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return getScreenHeight() - (id != 0 ? res.getDimensionPixelSize(id) : 0);
    }

    /** A pad in landscape shows two pages side by side. */
    public static boolean isDoublePageLayout() {
        return isPad() && isLandscape();
    }

    /** Pages can be zoomed on a pad; a phone shows them at its full width already. */
    public static boolean isZoomAvailable() {
        return isPad();
    }
}
