/*
 * Stores a set of function-related values in a separate private preferences file whose keys are
 * numeric strings, one key per setter and getter pair. Each getter supplies its own default for a
 * missing key, such as 100 for the progress percent and 0 for the counters and times. savePairs
 * writes four keys in one commit, and getPrimaryPair and getSecondaryPair read them back as two
 * (int, string) pairs.
 */
package com.bravano.vvportal.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;

public class FunctionPrefs {
    /**
     * The ".function" suffix keeps these numeric keys apart from the file AppPrefs opens under the
     * same base name.
     */
    private static final SharedPreferences prefs = VVPApplication.instance.getSharedPreferences("com.bravano.vvportal" + ".function", Context.MODE_PRIVATE);

    // setter

    public static void setLastCheckTime(long lastCheckTime) {
        prefs.edit().putLong("6", lastCheckTime).apply();
    }

    public static void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("7", enabled).apply();
    }

    public static void setProgressPercent(int percent) {
        prefs.edit().putInt("8", percent).apply();
    }

    /**
     * key1 and value1 go to "9" and "10", key2 and value2 go to "11" and "12", and the single
     * apply() commits all four together.
     */
    public static void savePairs(int key1, String value1, int key2, String value2) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("9", key1);
        editor.putString("10", value1);
        editor.putInt("11", key2);
        editor.putString("12", value2);
        editor.apply();
    }

    // getter

    public static long getLastCheckTime() {
        return prefs.getLong("6", 0L);
    }

    public static boolean isEnabled() {
        return prefs.getBoolean("7", false);
    }

    public static int getProgressPercent() {
        // A missing value reads as 100, not 0.
        return prefs.getInt("8", 100);
    }

    public static Pair<Integer, String> getPrimaryPair() {
        // Before any savePairs call this returns -1 with an empty string, and getSecondaryPair
        // does the same.
        return new Pair<>(prefs.getInt("9", -1), prefs.getString("10", ""));
    }

    public static Pair<Integer, String> getSecondaryPair() {
        return new Pair<>(prefs.getInt("11", -1), prefs.getString("12", ""));
    }

    public static long getSyncTime() {
        return prefs.getLong("3", 0L);
    }

    public static void setSyncTime(long time) {
        prefs.edit().putLong("3", time).apply();
    }

    public static int getLaunchCount() {
        return prefs.getInt("2", 0);
    }

    public static void setLaunchCount(int count) {
        prefs.edit().putInt("2", count).apply();
    }

    public static void setStatusCode(int statusCode) {
        prefs.edit().putInt("4", statusCode).apply();
    }

    public static int getStatusCode() {
        return prefs.getInt("4", 0);
    }

    public static int getRetryCount() {
        return prefs.getInt("5", 0);
    }

    public static void setRetryCount(int count) {
        prefs.edit().putInt("5", count).apply();
    }
}
