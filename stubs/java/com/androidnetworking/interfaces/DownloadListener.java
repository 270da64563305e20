// Stand-in for Fast Android Networking's DownloadListener
// (com.androidnetworking.interfaces.DownloadListener), which no registry here serves. Called on
// the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
