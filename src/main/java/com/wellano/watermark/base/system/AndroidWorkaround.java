/*
 * Makes an activity draw edge to edge behind the status and navigation bars. When a navigation bar
 * is detected, it also keeps the content view's height equal to the bottom edge of the window's
 * visible display frame. The static entry point sets the window flags and, if needed, creates an
 * instance that registers a global layout listener on the content view. After that, every layout
 * pass re-measures the frame and resizes the view only when the value has changed.
 */
package com.wellano.watermark.base.system;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class AndroidWorkaround {

    /**
     * The view whose height is adjusted; setNavbarColor passes the activity's android.R.id.content
     * view.
     */
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a non-zero frame bottom always writes a height.
     */
    private int usableHeightPrevious;
    /**
     * Captured once at construction and then changed in place; resizing relies on the view keeping
     * this same params object.
     */
    private ViewGroup.LayoutParams frameLayoutParams;


    public static void setNavbarColor(Activity activity) {
        // Only devices reported to have a navigation bar get the resize listener; the flag changes
        // below are applied in every case.
        if (checkDeviceHasNavigationBar(activity)) {
            AndroidWorkaround.assistActivity(activity.findViewById(android.R.id.content));
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN let content extend under both bars. That is
        // why the resize listener must pull the content's bottom back above the navigation bar.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Without this flag the window does not paint the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void assistActivity(View content) {
        // The instance is kept alive only by the listener it registers, and nothing removes that
        // listener; each call adds one more.
        new AndroidWorkaround(content);
    }

    private AndroidWorkaround(View content) {
        mChildOfContent = content;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // requestLayout triggers another global layout pass, which calls back here, so the
        // equality check is what stops an endless resize loop.
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Uses the frame's bottom edge, not its height, because the content is laid out from the
        // top of the screen. For example, with a visible frame from 80 to 2210, the view becomes
        // 2210 tall, and the status bar covers its top part.
        return r.bottom;
    }

    /*
     * 是否有虚拟键
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // An id of 0 means the framework resource was not found, and the answer stays false.
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is reached by reflection. Any failure, from lookup to invocation,
            // is swallowed and the resource-based answer stands.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" forces no bar and "0" forces a bar; null or any other value keeps the resource
            // result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }


}
