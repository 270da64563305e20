// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: which payment
// channels are ready. None is in this build, so every flag stays false.
package com.zsxf.framework.pay;

import android.content.Context;

public class InitPayConfig {
    public static boolean WX_INIT_FLAG;
    public static boolean WX_H5_INIT_FLAG;
    public static boolean ALI_INIT_FLAG;

    /** Sets up no payment channel: the flags stay false. */
    public static void init(Context context) {
    }
}
