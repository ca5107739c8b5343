package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.VVPApplication;

/**
 * The advertisement tactics of the app (when the start advertisement shows again), kept in their
 * own SharedPreferences file.
 */
public final class AdPrefs {

    /** Loaded on first use, so VVPApplication.instance must be set by then. */
    public static SharedPreferences prefs = VVPApplication.instance.getSharedPreferences("com.bravano.vvportal.ad", Context.MODE_PRIVATE);

    /** Whether the advertisement shows again when the app is reopened. */
    public static void saveReopen(int reopen) {
        prefs.edit().putInt("reopen", reopen).apply();
    }

    /** Whether the advertisement shows when the app comes back from the background. */
    public static void saveBgCall(int bgCall) {
        prefs.edit().putInt("bg_call", bgCall).apply();
    }

    /** How long the app must have been in the background for that. */
    public static void saveBgDuration(long bgDuration) {
        prefs.edit().putLong("bg_duration", bgDuration).apply();
    }
}
