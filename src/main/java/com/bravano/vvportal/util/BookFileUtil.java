package com.bravano.vvportal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the app keeps its files. Everything lives under one root: the app's external files folder
 * when external storage is mounted, else its internal files folder. Each getter creates the
 * folder it names, so callers can write into it at once.
 * <pre>
 * cdhh/&lt;bookId&gt;/      a book's files: page PDFs, rendered pages (.cdhh), media, notes
 * cdhh/&lt;name&gt;        a downloaded book file named from its address (EPUB)
 * cache/primary       first-level cache, reset when a book is deleted
 * cache/secondary/&lt;bookId&gt;/  files being downloaded
 * data, download, log, temp, unzip, statistic, image, webview
 * </pre>
 */
public final class BookFileUtil {

    private BookFileUtil() {
    }

    public static boolean isExternalStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && VVPApplication.instance.getExternalFilesDir(null) != null;
    }

    private static File getRootDir() {
        Context context = VVPApplication.instance;
        return isExternalStorageReady() ? context.getExternalFilesDir(null) : context.getFilesDir();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    /** The books' own files; StatsFileManager calls it the cdhh storage. */
    public static File getBookStorageDir() {
        return dir(getRootDir(), "cdhh");
    }

    public static File getPrimaryCacheDir() {
        return dir(getRootDir(), "cache" + File.separator + "primary");
    }

    public static File getSecondaryCacheDir() {
        return dir(getRootDir(), "cache" + File.separator + "secondary");
    }

    public static File getDataDir() {
        return dir(getRootDir(), "data");
    }

    public static File getDownloadDir() {
        return dir(getRootDir(), "download");
    }

    public static File getErrorLogDir() {
        return dir(getRootDir(), "log");
    }

    public static File getTempDir() {
        return dir(getRootDir(), "temp");
    }

    public static File getUnzipResDir() {
        return dir(getRootDir(), "unzip");
    }

    public static File getStatisticZipDir() {
        return dir(getRootDir(), "statistic");
    }

    public static File getImageDir() {
        return dir(getRootDir(), "image");
    }

    /** The WebView's application cache. */
    public static File getAppCacheDir() {
        return dir(getRootDir(), "webview");
    }

    /** The external cache folder, which StatsFileManager.clearCacheFiles empties. */
    public static File getCacheRootDir() {
        File dir = VVPApplication.instance.getExternalCacheDir();
        return dir != null ? dir : VVPApplication.instance.getCacheDir();
    }

    /** The image loader's disk cache (Glide's default folder in the app cache). */
    public static File getDiskCacheDir() {
        return new File(VVPApplication.instance.getCacheDir(), "image_manager_disk_cache");
    }

    /** The first of the two files that each hold a random id of this installation. */
    public static File getFirstIdFile() {
        return new File(getDataDir(), "first.id");
    }

    /** The second id file, kept apart from the first at the root. */
    public static File getSecondIdFile() {
        return new File(getRootDir(), "second.id");
    }

    /** The security image that the video downloader reads (VideoDownloadTask). */
    public static File getSafeFile() {
        return new File(getDataDir(), "encryptedApp.dat");
    }

    /** A server path as one flat file name: every character that is not a letter, digit, '.', '_' or '-' becomes '_'. */
    public static String toFileName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static File getBookDir(int bookId) {
        return dir(getBookStorageDir(), String.valueOf(bookId));
    }

    /** A file in the book's folder; a server path keeps its folders. */
    public static File getBookFile(int bookId, String name) {
        File file = new File(getBookDir(bookId), name);
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        return file;
    }

    /** A book downloaded as one file, named by the caller from its address. */
    public static File getBookFile(String name) {
        return new File(getBookStorageDir(), name);
    }

    /** One page of a book as its own PDF: the page map's entry name (DownloadUtils.splitPdfPages). */
    public static File getPageFile(int bookId, int page, String pdfName) {
        return new File(getBookDir(bookId), toFileName(pdfName + "_" + page));
    }

    /** A page rendered from its PDF, kept as a .cdhh file (StatsFileManager.deleteCdhhFiles). */
    public static File getMapFile(int bookId, int page) {
        return new File(getBookDir(bookId), page + ".cdhh");
    }

    /** The whole PDF of a book. */
    public static File getPdfFile(int bookId, String name) {
        return new File(getBookDir(bookId), toFileName(name) + ".pdf");
    }

    /** Any other file of a book that is downloaded as it is. */
    public static File getDownloadFile(int bookId, String name) {
        return new File(getBookDir(bookId), toFileName(name));
    }

    /** A file of a book in the download cache, or the book's render cache folder. */
    public static File getCacheFile(int bookId, String name) {
        return new File(dir(getSecondaryCacheDir(), String.valueOf(bookId)), toFileName(name));
    }

    /** Where a downloaded media file of a book is kept, under the file's own name. */
    public static File getMediaFile(int bookId, String path) {
        return new File(getBookDir(bookId), new File(path).getName());
    }

    /** The book's page database; the name follows its password, so a new edition gets a new file. */
    public static String getBookDbPath(int bookId, String password) {
        return new File(getBookDir(bookId), Md5Utils.md5OfString(password) + ".db").getAbsolutePath();
    }

    /** A guest's file for a book, kept apart from the members' files. */
    public static File getGuestBookFile(int bookId, String name) {
        return new File(dir(getBookDir(bookId), "guest"), name);
    }

    /** The current member's file for a book. */
    public static File getUserBookFile(int bookId, String name) {
        return new File(dir(getBookDir(bookId), String.valueOf(VVPApplication.instance.user.id)), name);
    }

    /** Saves the bitmap as a PNG named by the current time in the folder. */
    public static void saveBitmap(Bitmap bitmap, File dir) {
        File file = new File(dir, System.currentTimeMillis() + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ErrorLogger.log(e);
        } finally {
            StreamUtils.close(out);
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /** Deletes everything in the folder and the folder itself; returns how many files went. */
    public static int clearDirectory(File dir) {
        int count = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                count += child.isDirectory() ? clearDirectory(child) : (child.delete() ? 1 : 0);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        dir.delete();
        return count;
    }
}
