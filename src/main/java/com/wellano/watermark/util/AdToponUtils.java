package com.wellano.watermark.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.wellano.watermark.base.DeviceUuidFactory;
import com.wellano.watermark.bean.ResponseUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.ad.ReqAdParamBean;
import com.zsxf.framework.bean.ResponseBaseUtils;
import com.zsxf.framework.bean.req.ReqPlatAdBean;
import com.zsxf.framework.bean.resp.RespPlatAdBean;
import com.zsxf.framework.request.RequestPlatAd;

import okhttp3.Call;

/**
 * TopOn (AnyThink) splash ads for one screen. placeName only names the screen in the log.
 */
public class AdToponUtils {

    /**
     * The splash placement of this app in the ad backend.
     */
    private static final String SPLASH_ADSENSE_CODE = "1176487192202051584";
    /**
     * How long a splash ad may take to load, in milliseconds.
     */
    private static final int FETCH_TIMEOUT = 5000;

    private final Context context;
    private final Activity activity;
    private final String placeName;

    public AdToponUtils(Context context, Activity activity, String placeName) {
        this.context = context;
        this.activity = activity;
        this.placeName = placeName;
    }

    /**
     * Loads the splash ad of placement adCodeId and shows it in container once loaded. Each
     * outcome is reported once to the listener: loaded (after the ad is put in the container),
     * no ad, load timeout, or the shown ad dismissed. adPosition and adSetting are the
     * placement's extra settings from the ad backend, only logged here.
     */
    public void showSplashAd(String adCodeId, String adPosition, ViewGroup container, String adSetting, StartListener listener) {
        Log.d(placeName, "splash " + adCodeId + " position=" + adPosition + " setting=" + adSetting);
        ATSplashAd[] holder = new ATSplashAd[1];
        holder[0] = new ATSplashAd(context, adCodeId, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                if (isTimeout) {
                    listener.onAdLoadTimeout(holder[0]);
                    return;
                }
                if (holder[0].isAdReady()) {
                    holder[0].show(activity, container);
                }
                listener.onAdLoaded(holder[0]);
            }

            @Override
            public void onAdLoadTimeout() {
                listener.onAdLoadTimeout(holder[0]);
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.d(placeName, "no splash ad: " + adError.getFullErrorInfo());
                listener.onNoAdError(holder[0]);
            }

            @Override
            public void onAdShow(ATAdInfo adInfo) {
                Log.d(placeName, "splash shown");
            }

            @Override
            public void onAdClick(ATAdInfo adInfo) {
                Log.d(placeName, "splash clicked");
            }

            @Override
            public void onAdDismiss(ATAdInfo adInfo, ATSplashAdExtraInfo extraInfo) {
                listener.onAdDismiss(holder[0]);
            }
        }, FETCH_TIMEOUT);
        holder[0].loadAd();
    }

    /**
     * The home screen's ad: asks the ad backend for the app's splash placement and, when it is a
     * TopOn one, shows it over the whole screen until it is dismissed. No ad leaves the screen as
     * it is. The caller checks the ad switch and the membership.
     */
    public void getPlatformAd() {
        try {
            ReqPlatAdBean requestBean = new ReqPlatAdBean();
            requestBean.setAdType("splash");
            requestBean.setAppId("watermark");
            requestBean.setAdsenseCode(SPLASH_ADSENSE_CODE);
            requestBean.setChannelNumber(SPUtils.getInstance().getString("app_channel_no", "Umeng"));
            requestBean.setAppCode("1.1.7");
            String deviceNo = SPUtils.getInstance().getString("app_aoid");
            if (StringUtils.isEmpty(deviceNo)) {
                deviceNo = String.valueOf(DeviceUuidFactory.getInstance(context).getDeviceUuid());
            }
            requestBean.setDeviceNo(deviceNo);
            RequestPlatAd.getAdsenseData(requestBean, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e(placeName, "ad placement: " + e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    String result = ResponseBaseUtils.getRealResponse(response);
                    if (!ResponseUtils.isSuccess(result)) {
                        return;
                    }
                    RespPlatAdBean bean = new Gson().fromJson(result, RespPlatAdBean.class);
                    if (bean == null || bean.getData() == null) {
                        return;
                    }
                    ReqAdParamBean param = bean.getData();
                    if (!StringUtils.equalsIgnoreCase(param.getAdPlatform(), "toponad") || activity.isFinishing()) {
                        return;
                    }
                    FrameLayout overlay = new FrameLayout(activity);
                    ViewGroup content = activity.findViewById(android.R.id.content);
                    content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    showSplashAd(param.getAdCodeId(), param.getAdPosition(), overlay, param.getAdSetting(), new StartListener() {
                        @Override
                        public void onAdLoaded(ATSplashAd splashAd) {
                            // The ad now fills the overlay; it goes when the ad is dismissed.
                        }

                        @Override
                        public void onNoAdError(ATSplashAd splashAd) {
                            content.removeView(overlay);
                        }

                        @Override
                        public void onAdLoadTimeout(ATSplashAd splashAd) {
                            content.removeView(overlay);
                        }

                        @Override
                        public void onAdDismiss(ATSplashAd splashAd) {
                            content.removeView(overlay);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outcome of showSplashAd; each call gets exactly one of these, except that a loaded ad
     * may later be dismissed.
     */
    public interface StartListener {
        void onAdLoaded(ATSplashAd splashAd);

        void onNoAdError(ATSplashAd splashAd);

        void onAdLoadTimeout(ATSplashAd splashAd);

        void onAdDismiss(ATSplashAd splashAd);
    }
}
