// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: which payment
// channels are ready. init sets up the WeChat and Alipay channels; the payment itself can't be had
// here, so the order stand-in (RequestGetOrderInfo) refuses every order and nobody becomes paid.
package com.zsxf.framework.pay;

import android.content.Context;

public class InitPayConfig {
    public static boolean WX_INIT_FLAG;
    public static boolean WX_H5_INIT_FLAG;
    public static boolean ALI_INIT_FLAG;

    /** Marks the WeChat (app) and Alipay channels ready; WeChat H5 is not set up. */
    public static void init(Context context) {
        WX_INIT_FLAG = true;
        ALI_INIT_FLAG = true;
    }
}
