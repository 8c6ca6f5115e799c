/*
 * Holds one update-download report: an id, a progress value, a DownloadManager status and, when
 * known, the byte counts.
 */
package com.obmenia.sdk.versionupdates.bean;

/**
 * The update download's progress, posted on the EventBus; status is a DownloadManager.STATUS_*.
 */
public class DownloadProgress {
    private final String id;
    private final int progress;
    private final int status;
    /**
     * Both byte counts stay 0 when built with the three-argument constructor.
     */
    private long downloadedBytes;
    private long totalBytes;

    public DownloadProgress(String id, int progress, int status) {
        this.id = id;
        this.progress = progress;
        this.status = status;
    }

    public DownloadProgress(String id, int progress, int status, long downloadedBytes, long totalBytes) {
        this(id, progress, status);
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
