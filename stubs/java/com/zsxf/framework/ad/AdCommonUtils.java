// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: its own ad
// loader. There is never an ad to show; the listener hears fail on the main thread.
package com.zsxf.framework.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdCommonUtils {

    public static void sendAdRequest(ReqAdParamBean param, Context context, Activity activity, ViewGroup container, AdCallBackListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.fail("no ad"));
    }

    /** The rewarded-video form; the flag is not used. */
    public static void sendAdRequest(ReqAdParamBean param, Context context, Activity activity, ViewGroup container, AdCallBackListener listener, boolean flag) {
        sendAdRequest(param, context, activity, container, listener);
    }
}
