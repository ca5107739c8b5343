package com.bravano.vvportal.util;

/** Hexadecimal text of bytes. */
public class HexUtils {

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** The hexadecimal text of the text's UTF-8 bytes (an EPUB's file name from its address). */
    public static String toHex(String text) {
        return bytesToHex(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * The text whose UTF-8 bytes the hexadecimal text spells (lesson names from the server, EPUB
     * contents titles). Text that is not hexadecimal, such as a plain name, comes back unchanged.
     */
    public static String decode(String hex) {
        if (hex.isEmpty() || hex.length() % 2 != 0) {
            return hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return hex;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
}
