// Stand-in for Kongzue Dialog v2 (com.kongzue.dialog.v2.SelectDialog), which no registry here
// serves: a two-button dialog on android.app.AlertDialog. Each button closes the dialog and calls
// its listener (BUTTON_POSITIVE / BUTTON_NEGATIVE). Not cancelable unless setCanCancel(true).
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SelectDialog {
    private final AlertDialog alertDialog;

    private SelectDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public static SelectDialog show(Context context, String title, String message, String okButtonCaption,
                                    DialogInterface.OnClickListener onOkButtonClickListener) {
        return show(context, title, message, okButtonCaption, onOkButtonClickListener, "取消", null);
    }

    public static SelectDialog show(Context context, String title, String message, String okButtonCaption,
                                    DialogInterface.OnClickListener onOkButtonClickListener,
                                    String cancelButtonCaption,
                                    DialogInterface.OnClickListener onCancelButtonClickListener) {
        int theme = DialogSettings.dialog_theme == 1
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        // The look comes only from the platform alert theme chosen above, unlike the library,
        // which lays out its own dialog views for each DialogSettings.style.
        AlertDialog dialog = new AlertDialog.Builder(context, theme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okButtonCaption, onOkButtonClickListener)
                .setNegativeButton(cancelButtonCaption, onCancelButtonClickListener)
                .setCancelable(false)
                .create();
        dialog.show();
        return new SelectDialog(dialog);
    }

    public SelectDialog setCanCancel(boolean canCancel) {
        alertDialog.setCancelable(canCancel);
        alertDialog.setCanceledOnTouchOutside(canCancel);
        return this;
    }
}
