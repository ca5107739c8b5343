package com.bravano.vvportal.net.http;

/**
 * A file sent in a multipart post: its bytes and the file name the server sees.
 */
public class FormFile {
    public final byte[] data;
    public final String fileName;

    public FormFile(byte[] data, String fileName) {
        this.data = data;
        this.fileName = fileName;
    }
}
