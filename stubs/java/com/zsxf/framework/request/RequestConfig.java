// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: remote
// config. Answers the entries of the keyword from zsxf/config.json; an unknown keyword gets an
// empty list.
package com.zsxf.framework.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.req.ReqConfig;

public class RequestConfig {

    public static void getData(ReqConfig request, StringCallback callback) {
        String keyword = request.getKeyword();
        JsonElement entries = keyword == null ? null : LocalAnswers.data().getAsJsonObject("config").get(keyword);
        LocalAnswers.answer(callback, LocalAnswers.ok(entries == null ? new JsonArray() : entries));
    }
}
