package com.wellano.watermark.base;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.permissions.PermissionResultCallback;

/**
 * PictureSelector's permission requests, for the screens that intercept them with a dialog first.
 */
public class PickerPermissions {

    /**
     * Asks for permissionArray through the picker's fragment, so that the outcome reaches call.
     */
    public static void request(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
        PermissionChecker.getInstance().requestPermissions(fragment, permissionArray, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                call.onCall(permissionArray, true);
            }

            @Override
            public void onDenied() {
                call.onCall(permissionArray, false);
            }
        });
    }
}
