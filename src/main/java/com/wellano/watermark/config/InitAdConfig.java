package com.wellano.watermark.config;

import com.blankj.utilcode.util.SPUtils;

/**
 * Feature switches kept in the default preferences. StartActivity stores the server's ad and pay
 * switches and SettingActivity the recommendation switch; in all three "0" means on.
 */
public class InitAdConfig {

    /**
     * Ads are on only when "app.ad.switch" is exactly "0"; unset or any other value is off.
     */
    public static boolean isOpenFlag() {
        return "0".equals(SPUtils.getInstance().getString("app.ad.switch"));
    }

    /**
     * Paid features are on only when "app.pay.switch" is exactly "0"; unset or "-1" is off.
     */
    public static boolean isOpenPayFlag() {
        return "0".equals(SPUtils.getInstance().getString("app.pay.switch"));
    }

    /**
     * Personalised recommendation is on until the user turns it off: unset or "0" is on, "1" (or
     * any other value) is off.
     */
    public static boolean isOpenRecommendFlag() {
        return "0".equals(SPUtils.getInstance().getString("app.recommend.switch", "0"));
    }
}
