package com.wellano.watermark.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The backend's short-video link parsing: a shared link in, the media behind it out.
 */
public class RequestShortVideo {

    private static final String BASE_URL = "https://app.backend.example/";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Sends GET video/parse?url=&lt;link&gt;&amp;type=&lt;type&gt; (type "1" Douyin, "2" Kuaishou,
     * "3" Huoshan, "4" Pipixia). The answer's text goes to callback.onResponse, and a failed
     * exchange or an HTTP error status to callback.onError, both on the main thread.
     */
    public static void geturl(String url, String type, StringCallback callback) {
        HttpUrl requestUrl = HttpUrl.get(BASE_URL).newBuilder()
                .addPathSegments("video/parse")
                .addQueryParameter("url", url)
                .addQueryParameter("type", type)
                .build();
        Request request = new Request.Builder().url(requestUrl).get().build();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        IOException error = new IOException("HTTP " + response.code());
                        mainHandler.post(() -> callback.onError(call, error, 0));
                        return;
                    }
                    String text = body == null ? "" : body.string();
                    mainHandler.post(() -> callback.onResponse(text, 0));
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onError(call, e, 0));
                }
            }
        });
    }
}
