// Stand-in for the TopOn (AnyThink) ad SDK (com.anythink), which no registry serves: SDK set-up.
// Nothing is contacted; there are no ads in this build.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    public static void init(Context context, String appId, String appKey) {
    }

    public static void setPersonalizedAdStatus(int status) {
    }
}
