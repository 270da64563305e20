/*
 * Runs the launch screen: once the user accepts a dialog, it starts app services and asks a config
 * service whether a splash ad is on. If the ad is on, it fetches ad placement data and shows a
 * splash ad in a frame container before opening MainActivity. Control passes through asynchronous
 * callbacks: onCreate to initData, then checkSplashAd, then getPlatformAd, and the ending paths
 * lead to goToMainActivity. The config reply is saved to SPUtils under the ad switch, ad type and
 * pay switch keys. The back key is swallowed while the screen waits.
 */
package com.wellano.watermark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.anythink.core.api.ATSDK;
import com.anythink.splashad.api.ATSplashAd;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.wellano.watermark.App;
import com.wellano.watermark.R;
import com.wellano.watermark.base.DeviceUuidFactory;
import com.wellano.watermark.base.system.StatusBarUtil;
import com.wellano.watermark.bean.AdShowUtils;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.config.InitUmConfig;
import com.wellano.watermark.util.AdToponUtils;
import com.wellano.watermark.view.YsDialog;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.ad.AdCallBackListener;
import com.zsxf.framework.ad.AdCommonUtils;
import com.zsxf.framework.ad.ReqAdParamBean;
import com.zsxf.framework.bean.ConfigBean;
import com.zsxf.framework.bean.ResponseBaseUtils;
import com.zsxf.framework.bean.req.ReqConfig;
import com.zsxf.framework.bean.req.ReqPlatAdBean;
import com.zsxf.framework.bean.resp.RespPlatAdBean;
import com.zsxf.framework.request.RequestConfig;
import com.zsxf.framework.request.RequestPlatAd;
import com.zsxf.framework.util.EmptyUtils;

import okhttp3.Call;

public class StartActivity extends AppCompatActivity {
    private static final String TAG = "StartActivity";
    /**
     * Last splash ad handed back by any of the ATSDK listener callbacks in getPlatformAd.
     */
    private ATSplashAd splashAd;
    /**
     * Frame that both ad paths draw the splash into; goToMainActivity empties it before leaving.
     */
    private FrameLayout mSplashContainer;
    private Context context;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mSplashContainer = findViewById(R.id.start_splash_container);
        context = this;
        activity = this;
        StatusBarUtil.setNavbarColor(this);
        StatusBarUtil.setStatusBar(this, R.color.color_FFFFFF);
        // Nothing else starts until the dialog answers: success runs initData, while error exits
        // the whole app through App.exitAPP.
        YsDialog.showYsDialog(this, new YsDialog.YsDialogListener() {
            @Override
            public void success() {
                initData();
            }

            @Override
            public void error() {
                App.exitAPP();
            }
        });
    }

    /**
     * Analytics config and app config are set up before the ad switch request is sent, then the ad
     * show flag is cleared; the network reply arrives later on its own callback.
     */
    private void initData() {
        InitUmConfig.init(this);
        App.initConfig();
        checkSplashAd("app.ad.switch");
        AdShowUtils.clearAdShowFlag();
    }

    /**
     * Exit used by every ad outcome: it empties the splash container, then opens MainActivity
     * after a fixed 2000 ms delay, so even an instant network error keeps the launch screen up for
     * two seconds.
     */
    private void goToMainActivity() {
        mSplashContainer.removeAllViews();
        new Handler().postDelayed(() -> {
            toMainActivity();
        }, 2000);
    }

    /**
     * Finishing removes the launch screen from the back stack, so pressing back in MainActivity
     * does not return here.
     */
    private void toMainActivity() {
        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Sends the config request for the given key with a fixed app id and app code; the channel
     * comes from the stored app_channel_no value, with a fixed default when it is absent.
     */
    private void checkSplashAd(String appKey) {
        try {
            ReqConfig requestBean = new ReqConfig();
            requestBean.setAppId("watermark");
            requestBean.setChannelNumber(SPUtils.getInstance().getString("app_channel_no", "Umeng"));
            requestBean.setAppCode("1.1.7");
            requestBean.setKeyword(appKey);
            String deviceId = (String.valueOf(DeviceUuidFactory.getInstance(this).getDeviceUuid()));
            // The device number prefers the stored app_aoid value; when that is empty, the device
            // UUID string is sent instead.
            String eoid = SPUtils.getInstance().getString("app_aoid");
            if (StringUtils.isEmpty(eoid)) {
                eoid = deviceId;
            }
            requestBean.setDeviceNo(eoid);
            RequestConfig.getData(requestBean, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.e(TAG, "ERROR:" + e.getMessage());
                    goToMainActivity();
                }

                @Override
                public void onResponse(String response, int id) {
                    // The raw body is first unwrapped by getRealResponse, and success is judged on
                    // the unwrapped text.
                    response = ResponseBaseUtils.getRealResponse(response);
                    boolean isSuccessful = ResponseUtils.isSuccess(response);
                    if (isSuccessful) {
                        Log.d(TAG, response);
                        Gson gson = new Gson();
                        ConfigBean bean = gson.fromJson(response, ConfigBean.class);
                        // These defaults apply when the reply has no data entries: switch and pay
                        // type "-1", ad type "csjad". With them the switch is not "0", so the app
                        // goes straight to MainActivity.
                        String result = "-1";
                        String resultPayType = "-1";
                        String adType = "csjad";
                        if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
                            Gson gson1 = new Gson();
                            // Only the first data entry is read; an empty ad type in it also falls
                            // back to "csjad".
                            ConfigBean.DataBean appBean = bean.getData().get(0);
                            Log.d("xxxx", "json=======" + " " + gson1.toJson(appBean));
                            result = bean.getData().get(0).getConfigValue();
                            adType = bean.getData().get(0).getAdType();
                            resultPayType = bean.getData().get(0).getPayType();
                            if (EmptyUtils.isEmpty(adType)) {
                                adType = "csjad";
                            }
                        }
                        // Saved on every successful reply, defaults included, so later reads of
                        // these keys see the latest answer.
                        SPUtils.getInstance().put("app.ad.switch", result);
                        SPUtils.getInstance().put("app.ad.type", adType);
                        SPUtils.getInstance().put("app.pay.switch", resultPayType);
                        Log.d("StartActivity", "getAppAdSwitch result===========" + " " + result);
                        // Only the exact string "0" leads to the ad request; "1", "-1" or null all
                        // skip the ad.
                        if ("0".equals(result)) {
                            getPlatformAd();
                        } else {
                            goToMainActivity();
                        }
                    } else {
                        goToMainActivity();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key events are consumed with no action while the splash runs; other keys
        // get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests the splash placement for this app and branches on the reply: placement data
     * present, no data with code "66", or anything else.
     */
    private void getPlatformAd() {
        try {
            ReqPlatAdBean requestBean = new ReqPlatAdBean();
            requestBean.setAdType("splash");
            requestBean.setAppId("watermark");
            requestBean.setAdsenseCode("1176487192202051584");
            requestBean.setChannelNumber(SPUtils.getInstance().getString("app_channel_no", "Umeng"));
            requestBean.setAppCode("1.1.7");
            String deviceId = String.valueOf(DeviceUuidFactory.getInstance(this).getDeviceUuid());
            // Same device number rule as checkSplashAd: the stored app_aoid value wins, and the
            // device UUID is used only when it is empty.
            String deviceNo = SPUtils.getInstance().getString("app_aoid");
            if (StringUtils.isEmpty(deviceNo)) {
                deviceNo = deviceId;
            }
            requestBean.setDeviceNo(deviceNo);
            RequestPlatAd.getAdsenseData(requestBean, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e(TAG, "ERROR:" + e.getMessage());
                    goToMainActivity();
                }

                @Override
                public void onResponse(String response, int id) {
                    response = ResponseBaseUtils.getRealResponse(response);
                    Log.d(TAG, "返回" + response);
                    boolean isSuccess = ResponseUtils.isSuccess(response);
                    if (isSuccess) {
                        Gson gson = new Gson();
                        RespPlatAdBean bean = gson.fromJson(response, RespPlatAdBean.class);
                        if (bean != null && bean.getData() != null) {
                            ReqAdParamBean paramBean = bean.getData();
                            // The download popup and permission requests are turned off before the
                            // parameters go to either ad path.
                            paramBean.setDownloadPopup(false);
                            paramBean.setReqPermission(false);
                            // The platform match ignores case, so "TopOnAd" or "TOPONAD" also take
                            // this branch.
                            if (StringUtils.equalsIgnoreCase(bean.getData().getAdPlatform(), "toponad")) {
                                ATSDK.setPersonalizedAdStatus(1);
                                // The SDK key is the placement remark when that is non-empty,
                                // otherwise the placement's ad key.
                                ATSDK.init(StartActivity.this, bean.getData().getAdAppId(), StringUtils.isEmpty(bean.getData().getRemark()) ? bean.getData().getAdKey() : bean.getData().getRemark());
                                AdToponUtils adToponUtils = new AdToponUtils(StartActivity.this, StartActivity.this, "StartActivity");
                                // The helper draws the splash into mSplashContainer using the code
                                // id, position and settings from the placement data.
                                adToponUtils.showSplashAd(bean.getData().getAdCodeId(), bean.getData().getAdPosition(), mSplashContainer, bean.getData().getAdSetting(), new AdToponUtils.StartListener() {
                                    // Every outcome keeps the last ATSplashAd. A loaded ad is
                                    // already shown in the container and stays there until it is
                                    // dismissed; no-ad, timeout and dismiss continue to main.
                                    @Override
                                    public void onAdLoaded(ATSplashAd splashAd) {
                                        StartActivity.this.splashAd = splashAd;
                                    }

                                    @Override
                                    public void onNoAdError(ATSplashAd splashAd) {
                                        StartActivity.this.splashAd = splashAd;
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void onAdLoadTimeout(ATSplashAd splashAd) {
                                        StartActivity.this.splashAd = splashAd;
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void onAdDismiss(ATSplashAd splashAd) {
                                        StartActivity.this.splashAd = splashAd;
                                        goToMainActivity();
                                    }
                                });
                            } else {
                                // Any other platform goes through the shared ad helper with the
                                // same parameters; each of its five outcomes, success included,
                                // continues to MainActivity.
                                AdCommonUtils.sendAdRequest(paramBean, StartActivity.this, StartActivity.this, mSplashContainer, new AdCallBackListener() {
                                    @Override
                                    public void success(String message) {
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void fail(String message) {
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void error(String message) {
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void onTimeout(String message) {
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void close(String message) {
                                        goToMainActivity();
                                    }
                                });
                            }
                        } else {
                            // With no placement data, code "66" triggers a locally built splash
                            // request for platform "customad" in place of server parameters.
                            if ("66".equals(bean.getCode())) {
                                ReqAdParamBean paramBean = new ReqAdParamBean();
                                paramBean.setDownloadPopup(false);
                                paramBean.setReqPermission(false);
                                paramBean.setAdType("splash");
                                paramBean.setAdPlatform("customad");
                                AdCommonUtils.sendAdRequest(paramBean, StartActivity.this, StartActivity.this, mSplashContainer, new AdCallBackListener() {
                                    @Override
                                    public void success(String message) {
                                        // The container is cleared here as well as in
                                        // goToMainActivity, so the custom ad leaves the screen at
                                        // once and not after the 2000 ms wait.
                                        mSplashContainer.removeAllViews();
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void fail(String message) {
                                        mSplashContainer.removeAllViews();
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void error(String message) {
                                        mSplashContainer.removeAllViews();
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void onTimeout(String message) {
                                        mSplashContainer.removeAllViews();
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void close(String message) {
                                        mSplashContainer.removeAllViews();
                                        goToMainActivity();
                                    }
                                });

                            } else {
                                // Any other reply without placement data skips the ad.
                                goToMainActivity();
                            }

                        }
                    } else {
                        goToMainActivity();
                    }
                }
            });

        } catch (Exception e) {
            // An exception while building or sending the request also falls through to
            // MainActivity.
            e.printStackTrace();
            goToMainActivity();
        }
    }
}
