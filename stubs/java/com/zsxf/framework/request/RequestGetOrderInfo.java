// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: order
// creation. This build takes no payment, so every order is refused with a message.
package com.zsxf.framework.request;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.req.ReqOrderBean;

public class RequestGetOrderInfo {

    public static void getData(ReqOrderBean request, StringCallback callback) {
        LocalAnswers.answer(callback, LocalAnswers.fail("1", "此版本不提供支付，无法下单"));
    }
}
