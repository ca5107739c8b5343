package com.bravano.vvportal.download;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread of its own with a Handler on it: the video downloader's SDK callbacks are posted here,
 * so their database and progress work leaves the SDK's thread.
 */
public class DownloadHandler {

    private final HandlerThread thread;
    private final Handler handler;

    public DownloadHandler() {
        thread = new HandlerThread("download-handler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    /** Stops the thread once the messages already posted have run. */
    public void quit() {
        thread.quitSafely();
    }
}
