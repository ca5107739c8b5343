package com.bravano.vvportal.epubx.download;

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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EpubDownloader {



    /**
     * Writes into a ".temp" sibling of the book file and renames it only after the stream ends, so
     * the final path exists only for a completed download. A download that stopped part way goes
     * on from the end of the ".temp" file. Any exception is printed, and the outcome is reported
     * through e only after the streams are closed.
     */
    private static void downloadFile(String downloadUrl, int taskId, float sizeMb, ObservableEmitter<Boolean> e) {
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
            EventBus.getDefault().post(new EpubDownloadStateEvent(taskId, 1, 0));
            long fileLenth = DownloadUtils.fileSize(file);
            conn = DownloadUtils.openRangeConnection(mUrl, -1, -1, fileLenth);
            // A server that ignores the range sends the whole file (200, not 206): it is written
            // from the start.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                fileLenth = 0;
            }
            raf = DownloadUtils.openRandomAccess(file, fileLenth);
            raf.setLength(fileLenth);
            // Without a size from the caller, the size is the part already here and what the
            // server says it sends. When neither is known, no percent is sent.
            long contentLength = conn.getContentLengthLong();
            float total = sizeMb > 0 ? sizeMb * 1024.0f * 1024.0f : (contentLength >= 0 ? fileLenth + contentLength : 0);

            in = conn.getInputStream();
            byte[] b = new byte[8192];
            int len = 0;

            long progress = fileLenth;
            while ((len = in.read(b)) != -1) {
                raf.write(b, 0, len);

                progress += len;

                // Percent of the expected size, counting the part downloaded before. For example,
                // with sizeMb 4 and 2,097,152 bytes in the file, the result is 50.
                float process = progress / total * 100;

                //通知进度改变
                if (total > 0) {
                    EventBus.getDefault().post(new EpubDownloadProgressEvent(taskId, process));
                }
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
                DownloadUtils.closeQuietly(in, raf, conn);
            } catch (final IOException e1) {
                e1.printStackTrace();
            }
        }
        if (flag) {
            e.onNext(flag);
        } else {
            e.onError(new Throwable());
        }
    }

    /**
     * The Throwable is not forwarded. Only the task id and fixed state values are sent.
     */
    private static void onDownloadError(int taskId, Throwable e) {
        EventBus.getDefault().post(new EpubDownloadStateEvent(taskId, 2, -1));
    }

    private static void onDownloadSuccess(int taskId, Boolean success) {
        EventBus.getDefault().post(new EpubDownloadStateEvent(taskId, 3, 100));
    }

    @SuppressLint("CheckResult")
    public Disposable download(final int taskId, final String downloadUrl, final float sizeMb) {
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> downloadFile(downloadUrl, taskId, sizeMb, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flag -> onDownloadSuccess(taskId, flag),
                        e -> onDownloadError(taskId, e));
    }
}
