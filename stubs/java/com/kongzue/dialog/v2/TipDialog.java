// Stand-in for Kongzue Dialog v2 (com.kongzue.dialog.v2.TipDialog), which no registry here
// serves: a small tip card in a dialog that closes by itself (howLong 0: 1.5 s, 1: 3 s;
// type 0 warning, 1 error, 2 finish).
package com.kongzue.dialog.v2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TipDialog {
    private static final int SHOW_TIME_LONG = 1;
    private static final int TYPE_ERROR = 1;
    private static final int TYPE_FINISH = 2;

    private final Dialog dialog;

    private TipDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public static TipDialog show(Context context, String tip, int howLong, int type) {
        boolean light = DialogSettings.tip_theme == 0;
        int fg = light ? Color.BLACK : Color.WHITE;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setMinimumWidth((int) (120 * density));
        int pad = (int) (16 * density);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(light ? 0xF2FFFFFF : 0xCC000000);
        bg.setCornerRadius(8 * density);
        card.setBackground(bg);

        TextView mark = new TextView(context);
        // The library's tip dialog shows an image for each type, while this stub draws a character
        // instead. Any type other than error or finish gets the warning mark.
        mark.setText(type == TYPE_ERROR ? "\u2715" : type == TYPE_FINISH ? "\u2713" : "!");
        mark.setTextColor(fg);
        mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        mark.setGravity(Gravity.CENTER);
        card.addView(mark);
        if (tip != null && !tip.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(tip);
            text.setTextColor(fg);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setGravity(Gravity.CENTER);
            card.addView(text);
        }

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(card);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, howLong == SHOW_TIME_LONG ? 3000 : 1500);
        return new TipDialog(dialog);
    }
}
