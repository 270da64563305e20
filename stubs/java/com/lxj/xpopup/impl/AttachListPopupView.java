// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: the list popup of
// XPopup.Builder.asAttachList, shown below the view given to atView (above it when there is no
// room). Tapping an item calls the listener with its position and text, then closes the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * This stub shows and closes the list at once, while the library's attached popups animate in and
 * out.
 */
public class AttachListPopupView extends BasePopupView {
    private final String[] data;
    private final int[] iconIds;
    private final OnSelectListener selectListener;

    public AttachListPopupView(Context context, String[] data, int[] iconIds, OnSelectListener selectListener) {
        super(context);
        this.data = data != null ? data : new String[0];
        this.iconIds = iconIds != null ? iconIds : new int[0];
        this.selectListener = selectListener;
    }

    @Override
    protected View createContentView() {
        Context context = getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, dp(4), 0, dp(4));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        list.setBackground(bg);
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(data[i]);
            item.setTextColor(0xFF333333);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(dp(16), dp(10), dp(16), dp(10));
            if (i < iconIds.length) {
                item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                item.setCompoundDrawablePadding(dp(8));
            }
            item.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onSelect(position, data[position]);
                }
                dismiss();
            });
            list.addView(item);
        }
        return list;
    }

    @Override
    protected void onShown(ViewGroup root) {
        View anchor = popupInfo.atView;
        View content = getPopupContentView();
        if (anchor == null || content == null) {
            return;
        }
        int[] rootPos = new int[2];
        int[] anchorPos = new int[2];
        root.getLocationInWindow(rootPos);
        anchor.getLocationInWindow(anchorPos);
        content.measure(
                View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
        int left = anchorPos[0] - rootPos[0];
        int top = anchorPos[1] - rootPos[1] + anchor.getHeight();
        if (top + content.getMeasuredHeight() > root.getHeight()) {
            top = Math.max(0, anchorPos[1] - rootPos[1] - content.getMeasuredHeight());
        }
        left = Math.max(0, Math.min(left, root.getWidth() - content.getMeasuredWidth()));
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.START;
        params.leftMargin = left;
        params.topMargin = top;
        content.setLayoutParams(params);
    }
}
