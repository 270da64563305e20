// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the user
// account. Any non-empty token is an ordinary user who has not paid (userType "0", no end date);
// no token gets an error code.
package com.zsxf.framework.request;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.req.ReqUser;

public class RequestGetUserInfo {

    public static void getUserInfo(ReqUser request, StringCallback callback) {
        String token = request.getToken();
        if (token == null || token.isEmpty()) {
            LocalAnswers.answer(callback, LocalAnswers.fail("401", "未登录"));
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("userName", "用户");
        user.addProperty("avatar", "");
        user.addProperty("userType", "0");
        user.addProperty("endDate", "");
        LocalAnswers.answer(callback, LocalAnswers.ok(user));
    }

    public static void userLogOff(ReqUser request, StringCallback callback) {
        LocalAnswers.answer(callback, LocalAnswers.ok(JsonNull.INSTANCE));
    }
}
