/*
 * Stand-in for com.android.awsomedemo.DemoTool, a native library of keys and hidden strings that
 * can't be had. It decodes nothing: each method returns a setting's value.
 */
package com.android.awsomedemo;

public class DemoTool {

    /**
     * The value of the system property "demotool.socialESona", which a test or the start sets.
     * With none set, the names passed in, joined by "_", so that the caller always gets a
     * value and no key is made up here. PromoDatabase uses it as the promo database's key,
     * which the SQLCipher stand-in does not encrypt with.
     */
    public static String socialESona(String[] names) {
        return System.getProperty("demotool.socialESona", String.join("_", names));
    }
}
