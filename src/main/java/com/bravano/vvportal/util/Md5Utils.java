/*
 * Computes MD5 hex strings for files and strings through MessageDigest and HexUtils.bytesToHex. On
 * any exception either method returns a freshly generated random UUID string, so a failed call
 * yields a different value each time rather than a stable hash.
 */
package com.bravano.vvportal.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.UUID;

public class Md5Utils {
    public static String md5OfFile(File file) {
        return digestFile(file, "MD5");
    }

    private static String digestFile(File file, String algorithm) {
        // try-with-resources closes the stream on both success and failure.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                // Only the len bytes just read are hashed, so a final partial chunk, such as 300
                // bytes after full 1024-byte reads, adds no stale buffer data.
                digest.update(buffer, 0, len);
            }
            return HexUtils.bytesToHex(digest.digest());
        } catch (Exception e) {
            return UUID.randomUUID().toString();
        }
    }

    public static String md5OfString(String string) {
        return digestString(string, "MD5");
    }

    private static String digestString(String string, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // Hashes the UTF-8 bytes; a null string throws NullPointerException here, which the
            // catch turns into a random UUID.
            return HexUtils.bytesToHex(md.digest(string.getBytes("UTF-8")));
        } catch (Exception e) {
            return UUID.randomUUID().toString();
        }
    }
}
