/*
 * Gates a feature behind VIP status, a per-key show allowance, or a rewarded video ad, and reports
 * the outcome through MyAdCallBackListener. checkFuntion picks the path: VIP users, or a key that
 * ResponseUtils.hasNextShow accepts, succeed at once. Otherwise InitAdConfig's ad and pay flags
 * decide between a dialog offering payment or an ad, a dialog offering only the ad, a direct
 * rechange callback, or plain success. getPlatformVideoAd asks the platform for an adsense entry,
 * hands it to AdCommonUtils to play, and maps each ad outcome to success or fail. Every listener
 * call passes an empty string.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.config.InitAdConfig;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.ad.AdCallBackListener;
import com.zsxf.framework.ad.AdCommonUtils;
import com.zsxf.framework.bean.ResponseBaseUtils;
import com.zsxf.framework.bean.req.ReqPlatAdBean;
import com.zsxf.framework.bean.resp.RespPlatAdBean;
import com.zsxf.framework.request.RequestPlatAd;

import okhttp3.Call;

public class MyAdRequestUtils {
    public static void checkFuntion(Context context, Activity activity, String key, MyAdCallBackListener myAdCallBackListener) {
        // Delegates with a fixed default adsense code; callers that need another ad slot use the
        // five-argument overload.
        checkFuntion(context, activity, "1176489176875401216", key, myAdCallBackListener);
    }

    public static void checkFuntion(Context context, Activity activity, String adsenseCode, String key, MyAdCallBackListener myAdCallBackListener) {
        // VIP users skip every check and ad. The return stops the branches below from calling the
        // listener a second time.
        if (ResponseUtils.isVipUser()) {
            myAdCallBackListener.success("");
            return;
        }
        // When ResponseUtils.hasNextShow(key) is true, the feature is granted with no dialog and
        // no ad.
        if (ResponseUtils.hasNextShow(key)) {
            myAdCallBackListener.success("");
        } else if (InitAdConfig.isOpenFlag() && InitAdConfig.isOpenPayFlag()) {
            // Reached only when both the ad flag and the pay flag are on. XPopup runs the first
            // lambda on confirm and the second on cancel, so the confirm button leads to rechange
            // and the cancel button starts the video ad. The false argument keeps the cancel
            // button visible.
            new XPopup.Builder(context)
                    .asConfirm("提示", "开通会员使用此功能", "免费领取", "立即开通", () -> {
                        myAdCallBackListener.rechange("");
                    }, () -> {
                        getPlatformVideoAd(context, activity, adsenseCode, myAdCallBackListener);
                    }, false)
                    .show();
        } else if (InitAdConfig.isOpenFlag()) {
            // Ad flag only: confirm plays the ad. Cancel has an empty lambda, so dismissing this
            // dialog calls no listener method at all.
            new XPopup.Builder(context)
                    .asConfirm("提示", "观看广告解锁此功能", "取消", "立即解锁", () -> {
                        getPlatformVideoAd(context, activity, adsenseCode, myAdCallBackListener);
                    }, () -> {
                    }, false)
                    .show();
        } else if (InitAdConfig.isOpenPayFlag()) {
            // Pay flag only: no ad is offered, and the caller is sent straight to rechange.
            myAdCallBackListener.rechange("");
        } else {
            // With neither flag set, the feature is simply granted.
            myAdCallBackListener.success("");
        }
    }


    /**
     * 获取广告数据
     */
    public static void getPlatformVideoAd(Context context, Activity activity, String adsenseCode, MyAdCallBackListener myAdCallBackListener) {
        try {
            ReqPlatAdBean reqPlatAdBean = new ReqPlatAdBean();
            reqPlatAdBean.setAdType("video");
            reqPlatAdBean.setAppId("watermark");
            // The channel number comes from the "app_channel_no" preference, falling back to a
            // fixed default when it is unset.
            String appChannelNo = SPUtils.getInstance().getString("app_channel_no", "huawei");
            reqPlatAdBean.setChannelNumber(appChannelNo);
            reqPlatAdBean.setAppCode("1.1.7");
            reqPlatAdBean.setAdsenseCode(adsenseCode);
            // The request is asynchronous, so the result arrives in the callbacks below. Each
            // branch that ends without playing an ad reports fail.
            RequestPlatAd.getAdsenseData(reqPlatAdBean, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    Log.d("aaaa", "onError: ");
                    if (myAdCallBackListener != null) {
                        myAdCallBackListener.fail("");
                    }
                }

                @Override
                public void onResponse(String response, int i) {
                    // The raw body is unwrapped before both the success check and the Gson parse.
                    response = ResponseBaseUtils.getRealResponse(response);
                    Log.d("aaaa", "onResponse: " + response);
                    if (ResponseUtils.isSuccess(response)) {
                        RespPlatAdBean respPlatAdBean = new Gson().fromJson(response, RespPlatAdBean.class);
                        // A success status with no data object is still reported as fail.
                        if (respPlatAdBean != null && respPlatAdBean.getData() != null) {
                            // Only the ad's success callback becomes success for the caller. The
                            // fail, error, onTimeout and close callbacks all map to fail.
                            AdCommonUtils.sendAdRequest(respPlatAdBean.getData(), context, activity, null, new AdCallBackListener() {
                                @Override
                                public void success(String source) {
                                    Log.d("aaaa", "success: ");
                                    if (myAdCallBackListener != null) {
                                        myAdCallBackListener.success("");
                                    }
                                }

                                @Override
                                public void fail(String source) {
                                    Log.d("aaaa", "fail: ");
                                    if (myAdCallBackListener != null) {
                                        myAdCallBackListener.fail("");
                                    }
                                }

                                @Override
                                public void error(String source) {
                                    if (myAdCallBackListener != null) {
                                        myAdCallBackListener.fail("");
                                    }
                                }

                                @Override
                                public void onTimeout(String source) {
                                    Log.d("aaaa", "onTimeout: ");
                                    if (myAdCallBackListener != null) {
                                        myAdCallBackListener.fail("");
                                    }
                                }

                                @Override
                                public void close(String source) {
                                    Log.d("aaaa", "close: ");
                                    if (myAdCallBackListener != null) {
                                        myAdCallBackListener.fail("");
                                    }
                                }
                            }, false);
                        } else {
                            // Reached when the response parsed to null or carried no data.
                            Log.d("aaaa", "else: ");
                            if (myAdCallBackListener != null) {
                                myAdCallBackListener.fail("");
                            }
                        }
                    } else {
                        // The server answered with a non-success status.
                        Log.d("aaaa", "else2: ");
                        if (myAdCallBackListener != null) {
                            myAdCallBackListener.fail("");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while the request is built or sent land here. Exceptions
            // inside the later callbacks are not caught by this block.
            Log.d("aaaa", "catch: ");
            e.printStackTrace();
            if (myAdCallBackListener != null) {
                myAdCallBackListener.fail("");
            }
        }
    }
}
