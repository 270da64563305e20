package com.wellano.watermark.config;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.umeng.commonsdk.UMConfigure;
import com.wellano.watermark.App;

/**
 * Analytics start-up, run only after the user has agreed to the privacy policy.
 */
public class InitUmConfig {
    private static final String TAG = "InitUmConfig";

    /**
     * Starts analytics with the app key and channel from the manifest, then asks for the device's
     * OAID and stores it under "app_aoid" when one comes back (the device number used in
     * requests; without one the install's UUID is used).
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        UMConfigure.init(appContext, App.getMetaData(appContext, "UMENG_APPKEY"),
                App.getMetaData(appContext, App.CHANNEL_META_DATA), UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.getOaid(appContext, oaid -> {
            Log.d(TAG, "oaid = " + oaid);
            if (!StringUtils.isEmpty(oaid)) {
                SPUtils.getInstance().put("app_aoid", oaid);
            }
        });
    }
}
