// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: sign-in with
// a third-party account. A non-empty account gets a new token; none gets an error code.
package com.zsxf.framework.request;

import com.google.gson.JsonPrimitive;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.req.ReqLoginBean;

import java.util.UUID;

public class RequestLogin {

    public static void login(ReqLoginBean request, StringCallback callback) {
        String account = request.getLoginAccount();
        if (account == null || account.isEmpty()) {
            LocalAnswers.answer(callback, LocalAnswers.fail("1", "登录失败"));
            return;
        }
        LocalAnswers.answer(callback, LocalAnswers.ok(new JsonPrimitive("token-" + UUID.randomUUID())));
    }
}
