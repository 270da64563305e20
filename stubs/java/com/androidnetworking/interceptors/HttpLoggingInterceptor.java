// Stand-in for Fast Android Networking's HttpLoggingInterceptor
// (com.androidnetworking.interceptors.HttpLoggingInterceptor), which no registry here serves: an
// OkHttp interceptor that logs (android.util.Log, tag "OkHttp") nothing at NONE, and at BODY the
// request and response lines, headers and bodies (each body cut to its first 4000 characters).
package com.androidnetworking.interceptors;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        /**
         * Only NONE and BODY exist here, unlike the library's Level, which also has BASIC and
         * HEADERS.
         */
        NONE, BODY
    }

    private static final String TAG = "OkHttp";
    private static final int MAX_BODY = 4000;

    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor setLevel(Level level) {
        // A null level falls back to NONE here, unlike the library, which throws
        // NullPointerException for null.
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        logHeaders(request.headers());
        RequestBody body = request.body();
        if (body != null && !body.isOneShot() && !body.isDuplex()) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Log.d(TAG, cut(buffer.readString(StandardCharsets.UTF_8)));
        }
        Log.d(TAG, "--> END " + request.method());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1_000_000;
        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + response.request().url()
                + " (" + ms + "ms)");
        logHeaders(response.headers());
        Log.d(TAG, cut(response.peekBody(MAX_BODY * 4L).string()));
        Log.d(TAG, "<-- END HTTP");
        return response;
    }

    private static void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            Log.d(TAG, headers.name(i) + ": " + headers.value(i));
        }
    }

    private static String cut(String text) {
        return text.length() <= MAX_BODY ? text : text.substring(0, MAX_BODY) + "... (" + text.length() + " chars)";
    }
}
