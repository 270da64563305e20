// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the product
// list of the purchase screen, from zsxf/config.json.
package com.zsxf.framework.request;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.req.ReqRechageBean;

public class RequestGetProductInfo {

    public static void getData(ReqRechageBean request, StringCallback callback) {
        LocalAnswers.answer(callback, LocalAnswers.ok(LocalAnswers.data().get("products")));
    }
}
