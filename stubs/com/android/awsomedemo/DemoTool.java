/*
 * Stand-in for com.android.awsomedemo.DemoTool, a native library of keys and hidden strings that
 * can't be had. It decodes nothing: each method returns or stores a setting's value, the system
 * properties named below, which a test or the start sets (server.BackendServer.start sets those of
 * the server).
 */
package com.android.awsomedemo;

import android.content.Context;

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

    /**
     * The server's address and keys: {"demotool.addUrl", "demotool.keyCode", "demotool.keyNum"}.
     * keyNum "0" says the keys are already stored (socialERiven); with none set it is "1", so the
     * app asks the server for them. The flag is not used here.
     */
    public static String[] socialELeBlanc(Context context, boolean flag) {
        return new String[]{
                System.getProperty("demotool.addUrl", ""),
                System.getProperty("demotool.keyCode", ""),
                System.getProperty("demotool.keyNum", "1")};
    }

    /**
     * Keeps the address, key and organisation that the server accepted, where socialELeBlanc reads
     * them.
     */
    public static void socialERiven(Context context, String addUrl, String keyCode, String orgId) {
        System.setProperty("demotool.addUrl", addUrl);
        System.setProperty("demotool.keyCode", keyCode);
        System.setProperty("demotool.orgId", orgId);
    }

    /**
     * Decodes nothing: the stand-in server sends the body with no cipher on top of its Base64, so
     * the body is returned as it came, whatever the key.
     */
    public static String socialEJinx(String key, String body) {
        return body;
    }

    /**
     * The value of "demotool.socialEIrelia"; with none set, the indexes joined by "_", so that
     * each file key the viewer asks for is a value of its own and no key is made up here.
     */
    public static String socialEIrelia(int[] indexes) {
        StringBuilder sb = new StringBuilder();
        for (int index : indexes) {
            if (sb.length() > 0)
                sb.append('_');
            sb.append(index);
        }
        return System.getProperty("demotool.socialEIrelia", sb.toString());
    }

    /**
     * The library's version, "demotool.socialETeemo"; empty when it is not set.
     */
    public static String socialETeemo() {
        return System.getProperty("demotool.socialETeemo", "");
    }
}
