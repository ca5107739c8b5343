package com.bravano.vvportal.epubx.event;

/** The state of an EPUB download: 1 started, 2 failed, 3 done; progress in percent. */
public class EpubDownloadStateEvent {

    public final int taskId;
    public final int state;
    public final int progress;

    public EpubDownloadStateEvent(int taskId, int state, int progress) {
        this.taskId = taskId;
        this.state = state;
        this.progress = progress;
    }
}
