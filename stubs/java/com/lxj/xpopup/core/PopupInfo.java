// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: what XPopup.Builder sets
// on a popup.
package com.lxj.xpopup.core;

import android.view.View;

public class PopupInfo {
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
    /** The view an attached popup is placed next to. */
    public View atView;
}
