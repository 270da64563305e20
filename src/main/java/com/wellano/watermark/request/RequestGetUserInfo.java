package com.wellano.watermark.request;

import com.wellano.watermark.bean.ResponseUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.req.ReqUser;

/**
 * The signed-in user's account, fetched through the framework's request with the stored token.
 */
public class RequestGetUserInfo {

    public static void getUserInfo(StringCallback callback) {
        ReqUser request = new ReqUser();
        request.setAppId("watermark");
        request.setToken(ResponseUtils.getUserToken());
        com.zsxf.framework.request.RequestGetUserInfo.getUserInfo(request, callback);
    }
}
