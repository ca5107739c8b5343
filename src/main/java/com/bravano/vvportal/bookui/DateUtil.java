package com.bravano.vvportal.bookui;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date format of the app's own files (crash reports).
 */
final class DateUtil {

    private DateUtil() {
    }

    /** A new format each call: SimpleDateFormat is not safe to share between threads. */
    static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
}
