// Stand-in for the TopOn (AnyThink) ad SDK (com.anythink), which no registry serves: extra facts
// passed to ATSplashAdListener.onAdDismiss (never made here).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
