package com.bravano.vvportal.viewer.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Draws the pages of a PDF book with android.graphics.pdf.PdfRenderer. Each page is a PDF of its
 * own (DownloadUtils.splitPdfPages): writePage draws it whole, as the image the viewer shows for
 * the page, and render draws a region of it at a zoom. A page that cannot be drawn (the file is
 * no PDF, or the platform cannot render) gives false or null, and the error is logged.
 */
public class PdfPageRenderer {

    /**
     * Draws the page into out (a PNG, at the screen's width, or half of it when two pages share
     * the screen). The page's own file is taken from the book's whole PDF (bigFile, from offset,
     * length bytes) when it is not there yet; true at once when out is already there.
     */
    public boolean writePage(DbConnection conn, DbConnection2 conn2, String bookKey, int bookId, int pageNum, File bigFile,
                             int offset, int length, File srcFile, File pageFile, File out, String cacheDirPath,
                             boolean twoPage, String cacheName) {
        if (out.exists()) {
            return true;
        }
        try {
            if (!pageFile.exists()) {
                File source = srcFile.exists() ? srcFile : bigFile;
                if (!source.exists()) {
                    return false;
                }
                copyRange(source, source == srcFile ? 0 : offset, source == srcFile ? srcFile.length() : length, pageFile);
            }
            int width = DeviceUtil.getScreenWidth() / (twoPage ? 2 : 1);
            Bitmap bitmap = draw(pageFile, width, 0, 0, 0, 0);
            File cacheDir = new File(cacheDirPath);
            //noinspection ResultOfMethodCallIgnored
            cacheDir.mkdirs();
            File tmp = new File(cacheDir, cacheName + "_" + pageNum + ".png");
            try (OutputStream stream = new FileOutputStream(tmp)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            bitmap.recycle();
            return tmp.renameTo(out);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * The region of the page at path (offsetX, offsetY, pixelShownWidth x pixelShownHeight) of the
     * page drawn at pageWidth x pageHeight; null when it cannot be drawn.
     */
    public Bitmap render(DbConnection conn, DbConnection2 conn2, int bookId, int pageNo, String path, String bookDbName,
                         int pageWidth, int pageHeight, int offsetX, int offsetY, int pixelShownWidth,
                         int pixelShownHeight, String password) {
        try {
            return draw(new File(path), pageWidth, offsetX, offsetY, pixelShownWidth, pixelShownHeight);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Draws the one-page PDF scaled to width; a shown width and height of 0 give the whole page,
     * others the region from offsetX, offsetY.
     */
    private static Bitmap draw(File file, int width, int offsetX, int offsetY, int shownWidth, int shownHeight) throws IOException {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page page = renderer.openPage(0)) {
            float scale = (float) width / page.getWidth();
            if (shownWidth == 0 || shownHeight == 0) {
                shownWidth = width;
                shownHeight = Math.round(page.getHeight() * scale);
            }
            Bitmap bitmap = Bitmap.createBitmap(shownWidth, shownHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(-offsetX, -offsetY);
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    private static void copyRange(File source, long offset, long length, File target) throws IOException {
        File tmp = new File(target.getPath() + ".tmp");
        try (RandomAccessFile in = new RandomAccessFile(source, "r"); OutputStream out = new FileOutputStream(tmp)) {
            in.seek(offset);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    throw new IOException("page range past the end of " + source);
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("rename " + tmp);
        }
    }
}
