// Stand-in for OkHttpUtils' StringCallback (com.zhy.http.okhttp.callback.StringCallback), which no
// registry here serves: the callback the app extends for text answers. Whoever makes the request
// calls onResponse with the answer text, or onError, each with the request's id.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
