// Stand-in for Fast Android Networking's DownloadProgressListener
// (com.androidnetworking.interfaces.DownloadProgressListener), which no registry here serves.
// Called on the main thread; totalBytes is -1 when the server does not say.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
