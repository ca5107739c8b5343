package com.bravano.vvportal.epubx.download;

import a.a.b.b_2;
import a.a.p;
import a.a.q;
import a.a.s;

import android.annotation.SuppressLint;

import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.epubx.event.EpubDownloadProgressEvent;
import com.bravano.vvportal.epubx.event.EpubDownloadStateEvent;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.HexUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class EpubDownloader {



    /**
     * Writes into a ".temp" sibling of the book file and renames it only after the stream ends, so
     * the final path exists only for a completed download. Any exception is printed, and the
     * outcome is reported through e only after the streams are closed.
     */
    private static void downloadFile(String downloadUrl, int taskId, float sizeMb, q<Boolean> e) {
        InputStream in = null;
        RandomAccessFile raf = null;
        HttpURLConnection conn = null;
        boolean flag = false;
        // The file name is the hex form of the URL, so the same URL always maps to the same book
        // file.
        File saveFile = BookFileUtil.getBookFile(HexUtils.toHex(downloadUrl));
        saveFile = new File(saveFile.getAbsolutePath());
        try {
            URL mUrl = new URL(downloadUrl);
            File file = new File(saveFile + ".temp");
            EventBus.getDefault().c(new EpubDownloadStateEvent(taskId, 1, 0));
            long fileLenth = DownloadUtils.getFileLength(file);
            conn = DownloadUtils.openConnection(mUrl, -1, -1, fileLenth);
            raf = DownloadUtils.openRandomAccessFile(file, fileLenth);

            in = conn.getInputStream();
            byte[] b = new byte[8192];
            int len = 0;

            int progress = 0;
            while ((len = in.read(b)) != -1) {
                raf.write(b, 0, len);

                progress += len;

                // Percent of the expected size. For example, with sizeMb 4 and 2,097,152 bytes
                // read, the result is 50. The count covers only bytes read by this call. If sizeMb
                // is 0, the float division gives Infinity.
                float process = progress / (sizeMb * 1024.0f * 1024.0f) * 100;

                //通知进度改变
                EventBus.getDefault().c(new EpubDownloadProgressEvent(taskId, process));
            }

            // A failed rename is turned into an exception, so it ends up in the same failure path
            // as a network error.
            if (file.renameTo(saveFile)) {
                flag = true;
            } else {
                throw new IOException("fail rename file" + "  saveFile=" + saveFile.getAbsolutePath());
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                DownloadUtils.close(in, raf, conn);
            } catch (final IOException e1) {
                e1.printStackTrace();
            }
        }
        if (flag) {
            e.a(flag);
        } else {
            e.a(new Throwable());
        }
    }

    /**
     * The Throwable is not forwarded. Only the task id and fixed state values are sent.
     */
    private static void onDownloadError(int taskId, Throwable e) {
        EventBus.getDefault().c(new EpubDownloadStateEvent(taskId, 2, -1));
    }

    private static void onDownloadSuccess(int taskId, Boolean success) {
        EventBus.getDefault().c(new EpubDownloadStateEvent(taskId, 3, 100));
    }

    @SuppressLint("CheckResult")
    public b_2 download(final int taskId, final String downloadUrl, final float sizeMb) {
        return p.a((s<Boolean>) e -> downloadFile(downloadUrl, taskId, sizeMb, e))
                .b(a.a.g.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(flag -> onDownloadSuccess(taskId, flag),
                        e -> onDownloadError(taskId, e));
    }
}
