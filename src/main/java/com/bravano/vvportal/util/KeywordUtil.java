package com.bravano.vvportal.util;

/**
 * Turns a search word into a regular expression that matches it literally.
 */
public final class KeywordUtil {

    private KeywordUtil() {
    }

    /**
     * Escapes every regular-expression character except the wildcards '*' and '?', which the
     * caller then rewrites into ".*" and ".?".
     */
    public static String escape(String word) {
        StringBuilder out = new StringBuilder(word.length());
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if ("\\^$.|+()[]{}".indexOf(c) >= 0) {
                out.append('\\');
            }
            out.append(c);
        }
        return out.toString();
    }
}
