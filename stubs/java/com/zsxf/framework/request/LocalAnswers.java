// Part of the stand-in for the maker's framework (com.zsxf.framework), which no registry serves:
// the in-process "backend" of the Request* classes. It reads zsxf/config.json from the class path
// and answers through the caller's StringCallback on the main thread, in the framework's
// {"code", "msg", "data"} envelope.
package com.zsxf.framework.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

final class LocalAnswers {
    private static JsonObject data;

    private LocalAnswers() {
    }

    /** The whole data file: "config" (entries per keyword), "adsense" (per code), "products". */
    static synchronized JsonObject data() {
        if (data == null) {
            InputStream in = LocalAnswers.class.getClassLoader().getResourceAsStream("zsxf/config.json");
            if (in == null) {
                throw new IllegalStateException("zsxf/config.json is not on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("zsxf/config.json cannot be read", e);
            }
        }
        return data;
    }

    static String ok(JsonElement payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("msg", "");
        answer.add("data", payload);
        return answer.toString();
    }

    static String fail(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    static void answer(StringCallback callback, String response) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(response, 0));
    }
}
