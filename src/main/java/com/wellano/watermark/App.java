package com.wellano.watermark;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.androidnetworking.AndroidNetworking;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.zsxf.framework.pay.InitPayConfig;

/**
 * The application. Creating it starts no SDK: that waits for initConfig, which StartActivity
 * calls only after the user has agreed to the privacy policy.
 */
public class App extends Application {

    /**
     * The manifest meta-data naming the channel the build is published through.
     */
    public static final String CHANNEL_META_DATA = "APP_CHANNEL";

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Local only: lets the preferences and activity helpers find the application.
        Utils.init(this);
    }

    /**
     * Finishes every open screen and ends the process.
     */
    public static void exitAPP() {
        ActivityUtils.finishAllActivities();
        Process.killProcess(Process.myPid());
    }

    /**
     * The start-up the rest of the code relies on, run after consent: the channel stored under
     * "app_channel_no", the Logger output, the download client and the payment channels.
     */
    public static void initConfig() {
        Context context = instance != null ? instance : Utils.getApp();
        String channel = getMetaData(context, CHANNEL_META_DATA);
        if (!StringUtils.isEmpty(channel)) {
            SPUtils.getInstance().put("app_channel_no", channel);
        }
        // Cleared first, so running this twice does not print every line twice.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        AndroidNetworking.initialize(context);
        InitPayConfig.init(context);
    }

    /**
     * A value of the application's manifest meta-data as text, or null when it is not there.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A value that looks like a number is kept as a number, so it is read as an Object.
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
