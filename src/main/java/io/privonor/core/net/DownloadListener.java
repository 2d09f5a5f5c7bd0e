/*
 * Callback through which a download reports its progress as byte counts.
 */
package io.privonor.core.net;

/**
 * Progress of HttpDownloader.download: bytes written so far, and the total, -1 when unknown.
 */
public interface DownloadListener {

    void onProgress(int downloaded, int total);
}
