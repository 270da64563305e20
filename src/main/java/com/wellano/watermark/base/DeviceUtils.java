package com.wellano.watermark.base;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;

/**
 * The device number the app reports: the OAID when one is known ("app_aoid"), otherwise the
 * install's own UUID.
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * Records the device number under "device_no" in the default preferences.
     */
    public static void addDevice(Context context) {
        String deviceNo = SPUtils.getInstance().getString("app_aoid");
        if (StringUtils.isEmpty(deviceNo)) {
            deviceNo = String.valueOf(DeviceUuidFactory.getInstance(context).getDeviceUuid());
        }
        SPUtils.getInstance().put("device_no", deviceNo);
        Log.d(TAG, "device_no = " + deviceNo);
    }
}
