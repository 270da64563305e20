// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: a popup whose content
// (getImplLayoutId()) spans the width at the bottom of the screen. Subclass it, return the
// layout from getImplLayoutId(), look up views in onCreate(), close with dismiss().
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View content = super.createContentView();
        if (content.getBackground() == null) {
            content.setBackgroundColor(Color.WHITE);
        }
        return content;
    }

    @Override
    protected LayoutParams createContentParams(View content) {
        LayoutParams params = super.createContentParams(content);
        params.width = LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        return params;
    }
}
