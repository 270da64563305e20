// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the "recent
// orders" ticker. This build has no orders, so the flipper stays empty and hidden.
package com.zsxf.framework.component;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.zsxf.framework.bean.req.ReqOrderBean;

public class SuccOrderUtils {

    public static void getSuccOrderList(ReqOrderBean request, Context context, ViewFlipper flipper) {
        flipper.removeAllViews();
        flipper.setVisibility(View.GONE);
    }
}
