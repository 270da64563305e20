/*
 * Static helpers that keep login state, the user profile and assorted flags in SPUtils default
 * preferences under fixed string keys. isSuccess judges server replies by a code of "0".
 * updateLogin uses it to refresh the stored profile, or to log out. Other helpers turn a social
 * login result map into a ReqLoginBean and manage "1"/"0" flags and show counters keyed by
 * caller-supplied strings.
 */
package com.wellano.watermark.bean;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.wellano.watermark.base.DateUtils;
import com.wellano.watermark.bean.resp.RespUserInfoBean;
import com.wellano.watermark.request.RequestGetUserInfo;
import com.wellano.watermark.util.EmptyUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.ResponseBaseUtils;
import com.zsxf.framework.bean.req.ReqLoginBean;

import java.util.Date;
import java.util.Map;

import okhttp3.Call;

public class ResponseUtils {

    /**
     * Returns true only for a non-empty response that parses into RespCommon with code "0".
     * Malformed JSON or a null code yields false.
     */
    public static boolean isSuccess(String response) {
        try {
            if (!EmptyUtils.isEmpty(response)) {
                Gson gson = new Gson();
                RespCommon common = gson.fromJson(response, RespCommon.class);
                if ("0".equals(common.getCode())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static void setUserToken(String token) {
        SPUtils.getInstance().put("login_token", token);
    }

    public static String getUserToken() {
        return SPUtils.getInstance().getString("login_token", "");
    }

    /**
     * Logged in means any non-empty stored token; loginOut writes "" and so turns this false.
     */
    public static boolean isLogin() {
        String userToken = SPUtils.getInstance().getString("login_token", "");
        if (EmptyUtils.isNotEmpty(userToken)) {
            return true;
        }
        return false;
    }


    public static void setUserType(String vipType) {
        SPUtils.getInstance().put("user_type", vipType);
    }

    public static void setUserName(String name) {
        SPUtils.getInstance().put("user_name", name);
    }

    public static String getUserName() {
        return SPUtils.getInstance().getString("user_name", "");
    }


    public static void setUserAvatar(String avatar) {
        SPUtils.getInstance().put("user_avatar", avatar);
    }

    public static String getUserAvatar() {
        return SPUtils.getInstance().getString("user_avatar", "");
    }

    /**
     * 过期时间
     *
     * @param time
     */
    public static void setExpiresDate(String time) {
        SPUtils.getInstance().put("expires_date", time);
    }

    /**
     * The stored value is reformatted through DateUtils with the given pattern. A missing or empty
     * value, or any exception, gives "".
     */
    public static String getExpiresDate(String format) {
        try {
            String time = SPUtils.getInstance().getString("expires_date");
            if (EmptyUtils.isNotEmpty(time)) {
                return DateUtils.dateToString(time, format);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getExpiresDateDays() {

        try {
            // Formats the expiry with a pattern and parses it back with the same one, then counts
            // days from now to expiry. Anything that fails, or a missing expiry, gives "0".
            String time = getExpiresDate("yyyy-MM-dd HH:mm:ss");
            if (EmptyUtils.isNotEmpty(time)) {
                Date expiresDate = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss");
                Date nowDate = new Date();
                long days = DateUtils.differentDays(nowDate, expiresDate);
                return String.valueOf(days);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }


    public static boolean isVipUser() {
        String time = SPUtils.getInstance().getString("user_type", "");
        // Only the exact value "1" counts as VIP; loginOut stores "0".
        return EmptyUtils.isNotEmpty(time) && "1".equals(time);
    }


    public static void loginOut() {
        // Clears the token, type and expiry only; the stored name and avatar remain.
        ResponseUtils.setUserToken("");
        ResponseUtils.setUserType("0");
        ResponseUtils.setExpiresDate("");
    }


    /**
     * Runs asynchronously. A non-success response logs the user out; a request error, which is no
     * rejection of the token, keeps the login. The try only covers sending the request, not the
     * callbacks.
     */
    public static void updateLogin() {
        try {
            if (isLogin()) {
                RequestGetUserInfo.getUserInfo(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The string from getRealResponse is what is both checked and parsed;
                        // bean.getData() is used without a null check.
                        String resp = ResponseBaseUtils.getRealResponse(response);
                        if (ResponseUtils.isSuccess(resp)) {
                            Gson gson = new Gson();
                            RespUserInfoBean bean = gson.fromJson(resp, RespUserInfoBean.class);
                            RespUserInfoBean.UserInfo userInfo = bean.getData();
                            setUserType(userInfo.getUserType());
                            setExpiresDate(userInfo.getEndDate());
                            setUserName(userInfo.getUserName());
                            setUserAvatar(userInfo.getAvatar());
                        } else {
                            loginOut();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Missing map keys pass through as null. Gender maps "男" (male) to "0" and "女" (female) to
     * "1"; anything else, including null, maps to "2".
     */
    public static ReqLoginBean getUserInfo(Map<String, String> info, String type) {
        ReqLoginBean bean = new ReqLoginBean();
        String openid = info.get("uid");
        String sex = info.get("gender");
        String iconurl = info.get("iconurl");
        String nick = info.get("screen_name");

        bean.setAccountType(type);
        bean.setAvatar(iconurl);
        bean.setLoginAccount(openid);
        bean.setNickName(nick);
        // The app id is fixed, whatever type is passed.
        bean.setAppId("watermark");

        if ("男".equals(sex)) {
            sex = "0";
        } else if ("女".equals(sex)) {
            sex = "1";
        } else {
            sex = "2";
        }
        bean.setSex(sex);

        return bean;
    }

    /**
     * isUserDataUpdate is true only when the stored flag is exactly "1".
     */
    public static void setUserDataUpdate(String flag) {
        SPUtils.getInstance().put("user_data_update", flag);
    }

    public static void clearUserDataUpdate() {
        SPUtils.getInstance().put("user_data_update", "0");
    }

    public static boolean isUserDataUpdate() {
        String val = SPUtils.getInstance().getString("user_data_update", "0");
        if ("1".equals(val)) {
            return true;
        }
        return false;
    }

    public static void updateDataByKey(String key, String val) {
        SPUtils.getInstance().put(key, val);
    }

    public static void clearDataByKey(String key) {
        // Writes "0" instead of removing the key. Because hasValueByKey also defaults to "0", both
        // cases read as false.
        SPUtils.getInstance().put(key, "0");
    }

    public static boolean hasValueByKey(String key) {
        String val = SPUtils.getInstance().getString(key, "0");
        if ("1".equals(val)) {
            return true;
        }
        return false;
    }

    public static boolean isAgreement() {
        // True only when "ysxy" holds "1". The only writer in this class is the generic
        // updateDataByKey.
        String val = SPUtils.getInstance().getString("ysxy", "0");
        if ("1".equals(val)) {
            return true;
        }
        return false;
    }


    public static boolean hasNextShow(String key) {
        // The counter lives under key + "_num", apart from the flag key. For example, "mainPage"
        // reads "mainPage_num": with no value or 0 it returns true, and after one addShowTimes it
        // reads 1 and returns false.
        key += "_num";
        int num = SPUtils.getInstance().getInt(key, 0);
        if (num < 1) {
            return true;
        }
        return false;
    }

    public static void addShowTimes(String key) {
        key += "_num";
        // A missing counter starts at 0, so the first call stores 1.
        int num = SPUtils.getInstance().getInt(key, 0);
        num++;
        SPUtils.getInstance().put(key, num);
    }

}
