// Stand-in for Fast Android Networking (com.androidnetworking.AndroidNetworking), which no
// registry here serves: file downloads over OkHttp. See common.ANRequest.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    /** Nothing to set up: the OkHttp client is made on the first download. */
    public static void initialize(Context context) {
    }

    /** A download of url into the file fileName in the folder dirPath (made if missing). */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
