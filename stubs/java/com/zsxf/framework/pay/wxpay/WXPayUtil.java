// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: WeChat Pay.
// It takes no payment; startPay reports that paying is not possible.
package com.zsxf.framework.pay.wxpay;

import android.content.Context;
import android.widget.Toast;

import com.zsxf.framework.bean.RechageBean;
import com.zsxf.framework.bean.resp.RespOrderBean;

public class WXPayUtil {
    private static Context appContext;

    public static void registerApp(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void startPay(RespOrderBean order, RechageBean product) {
        if (appContext != null) {
            Toast.makeText(appContext, "此版本不支持微信支付", Toast.LENGTH_SHORT).show();
        }
    }
}
