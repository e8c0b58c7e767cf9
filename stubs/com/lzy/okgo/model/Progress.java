// Stand-in for the unserved com.lzy.okgo HTTP helper: how far a transfer is.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;
    public Throwable exception;

    public static Progress of(long currentSize, long totalSize) {
        Progress progress = new Progress();
        progress.currentSize = currentSize;
        progress.totalSize = totalSize;
        progress.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
        return progress;
    }
}
