// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: Alipay. It
// takes no payment; startPay reports error on the main thread.
package com.zsxf.framework.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zsxf.framework.bean.RechageBean;
import com.zsxf.framework.bean.resp.RespOrderBean;

public class AlipayUtils {
    private final NotifyListener listener;

    public AlipayUtils(Activity activity, NotifyListener listener) {
        this.listener = listener;
    }

    public void startPay(RespOrderBean order, RechageBean product) {
        new Handler(Looper.getMainLooper()).post(() -> listener.error("此版本不支持支付宝支付"));
    }

    public static void notifyOrder(String prepayId) {
    }
}
