package com.bravano.vvportal.logs;

import android.util.Log;

/** Logs the errors that the app catches and goes on after. */
public class ErrorLogger {

    private static final String TAG = "vvportal";

    public static void log(Throwable t) {
        Log.w(TAG, t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "error", t);
    }
}
