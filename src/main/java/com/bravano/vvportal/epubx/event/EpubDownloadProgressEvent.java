package com.bravano.vvportal.epubx.event;

/** How far an EPUB download has got, in percent. */
public class EpubDownloadProgressEvent {

    public final int taskId;
    public final float percent;

    public EpubDownloadProgressEvent(int taskId, float percent) {
        this.taskId = taskId;
        this.percent = percent;
    }
}
