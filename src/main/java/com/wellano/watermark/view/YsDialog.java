/*
 * Gates start-up on consent: with consent already stored, the listener's success() runs at once
 * and no dialog is built; otherwise a modal dialog waits for one of its two buttons. The listener
 * must not be null, as both paths call it.
 */
package com.wellano.watermark.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.wellano.watermark.R;
import com.wellano.watermark.activity.WebViewActivity;
import com.wellano.watermark.bean.ResponseUtils;

/**
 * First-run consent dialog for the user agreement and the privacy policy. Agreeing stores "ysxy" =
 * "1", which ResponseUtils.isAgreement reads, so later launches go straight to success().
 */
public class YsDialog {

    public interface YsDialogListener {
        void success();

        void error();
    }

    public static void showYsDialog(Activity activity, YsDialogListener listener) {
        if (ResponseUtils.isAgreement()) {
            listener.success();
            return;
        }
        Dialog dialog = new Dialog(activity);
        // Must come before setContentView, as Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ys);
        if (dialog.getWindow() != null) {
            // The layout draws its own rounded card.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The link texts open WebViewActivity with a config key and a page title and leave the
        // dialog showing, so the user comes back to it.
        dialog.findViewById(R.id.tv_ys_protocol).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, WebViewActivity.class)
                        .putExtra("configKey", "app.protocol.url").putExtra("title", "用户协议")));
        dialog.findViewById(R.id.tv_ys_privacy).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, WebViewActivity.class)
                        .putExtra("configKey", "app.privacy.url").putExtra("title", "隐私政策")));

        dialog.findViewById(R.id.tv_ys_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before success() runs, so a consent check made from success() already
                // passes.
                ResponseUtils.updateDataByKey("ysxy", "1");
                dialog.dismiss();
                listener.success();
            }
        });
        dialog.findViewById(R.id.tv_ys_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored, so the next call shows the dialog again.
                dialog.dismiss();
                listener.error();
            }
        });
        dialog.show();
    }
}
