// Stand-in for Fast Android Networking's ANRequest (com.androidnetworking.common.ANRequest), which
// no registry here serves: a file download over OkHttp (GET, redirects followed). The file is
// written on OkHttp's thread; progress, completion and errors reach the listeners on the main
// thread. A failed download leaves no file behind. Tag, priority and cancel threshold are
// accepted but change nothing (nothing in the app cancels a request).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * In this stub, ANRequest only downloads a file: it offers just setDownloadProgressListener and
 * startDownload, and its builder only DownloadBuilder. The Fast Android Networking ANRequest also
 * serves GET, POST and upload requests, with responses read as strings, JSON or parsed objects.
 */
public class ANRequest {
    private static OkHttpClient client;

    private final DownloadBuilder builder;
    private DownloadProgressListener progressListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private ANRequest(DownloadBuilder builder) {
        this.builder = builder;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        Request request = new Request.Builder().url(builder.url).build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError(e.toString(), 0, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(builder.dirPath, builder.fileName);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        int code = response.code();
                        main.post(() -> listener.onError(new ANError("HTTP " + code, code, null)));
                        return;
                    }
                    save(body, file);
                    main.post(listener::onDownloadComplete);
                } catch (IOException e) {
                    file.delete();
                    main.post(() -> listener.onError(new ANError(e.toString(), 0, e)));
                }
            }
        });
    }

    private void save(ResponseBody body, File file) throws IOException {
        file.getParentFile().mkdirs();
        long total = body.contentLength();
        long step = total > 0 ? Math.max(1, total / 100) : 64 * 1024;
        long done = 0;
        long reported = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (done - reported >= step) {
                    reported = done;
                    progress(done, total);
                }
            }
        }
        if (done != reported) {
            progress(done, total);
        }
    }

    private void progress(long done, long total) {
        DownloadProgressListener l = progressListener;
        if (l != null) {
            main.post(() -> l.onProgress(done, total));
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public DownloadBuilder setPercentageThresholdForCancelling(int percentage) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
