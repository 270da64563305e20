// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: ad
// placements. Answers the placement of the adsense code from zsxf/config.json, or an error code
// for an unknown one.
package com.zsxf.framework.request;

import com.google.gson.JsonElement;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.req.ReqPlatAdBean;

public class RequestPlatAd {

    public static void getAdsenseData(ReqPlatAdBean request, StringCallback callback) {
        String code = request.getAdsenseCode();
        JsonElement placement = code == null ? null : LocalAnswers.data().getAsJsonObject("adsense").get(code);
        LocalAnswers.answer(callback, placement == null ? LocalAnswers.fail("1", "no placement") : LocalAnswers.ok(placement));
    }
}
