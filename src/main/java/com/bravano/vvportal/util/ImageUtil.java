package com.bravano.vvportal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the image files of books and pages. The keys that callers pass come from
 * DemoTool and belong to the book's protection; this code decodes no protected content and reads
 * each file as it is stored.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /** Copies the stream into the file at savePath, replacing it. */
    public static void save(InputStream in, String savePath) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(savePath);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            StreamUtils.close(out);
            StreamUtils.close(in);
        }
    }

    /** Writes the bytes to the file, replacing it; a failure is printed and leaves no file. */
    public static void saveToFile(byte[] bytes, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        } finally {
            StreamUtils.close(out);
        }
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** The page image at path, scaled down to fit width x height; null when it cannot be read. */
    public static Bitmap decodePageImage(String path, String key, int width, int height) {
        return decodeBitmap(path, width, height);
    }

    /** The page shown in place of a page image that cannot be read: one white pixel, stretched. */
    public static Bitmap createDefaultPageImage() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /** The file name of a book's page database, which the page renderer opens by name. */
    public static String getBookDbName(String path) {
        return new File(path).getName();
    }

    /**
     * The local path of a file of the book, named in the book's folder or already by its path on
     * the device (MediaControlItem.localPath), or null when the book has no such file on the
     * device.
     */
    public static String getFilePath(int bookId, String relPath, String key) {
        File file = new File(relPath).isAbsolute() ? new File(relPath) : BookFileUtil.getBookFile(bookId, relPath);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** The path of the readable copy of a book image: the stored file itself, or "" when missing. */
    public static String decryptToFile(int bookId, String path, String key) {
        String filePath = getFilePath(bookId, path, key);
        return filePath != null ? filePath : "";
    }

    /** The image's MIME type ("image/gif", "image/png" ...), read from its header; null if not an image. */
    public static String getMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        return options.outMimeType;
    }

    /**
     * Decodes the image file as BitmapFactory.decodeFile does, through a stream that is opened and
     * closed here; null when the file cannot be read.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.close(in);
        }
    }

    /** The image at path, sampled down by powers of two while it stays at least width x height. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeFile(path, options);
    }
}
