/*
 * Mutable holder for a timestamp, position, page index and size, which reset() sets back to zero
 * together.
 */
package com.bravano.vvportal.download.task;

public class LoadState {
    public long timestamp;

    public long position;

    public int pageIndex;

    public int size;

    public void reset() {
        this.timestamp = 0L;
        this.position = 0L;
        this.pageIndex = 0;
        this.size = 0;
    }
}
