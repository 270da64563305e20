// Stand-in for PromptDialog (me.leefeng.promptlibrary), which no registry here serves: a message
// card laid over the activity's content. Loading stays until dismiss() or the next message;
// success, error and info go away by themselves. Callable from any thread: the view work is done
// on the main thread.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PromptDialog {
    /** How long success, error and info stay fully shown before they fade out. */
    private static final long SHOW_TIME = 1500;

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private long animDuration = 300;
    /** The layer on screen, or null. */
    private View layer;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    /** Duration of the fade-out of a message that goes away by itself. */
    public void setViewAnimDuration(long duration) {
        animDuration = Math.max(0, duration);
    }

    public void showLoading(String msg) {
        onMain(() -> show(msg, null, true));
    }

    public void showSuccess(String msg) {
        onMain(() -> show(msg, "\u2713", false));
    }

    public void showError(String msg) {
        onMain(() -> show(msg, "\u2715", false));
    }

    public void showInfo(String msg) {
        onMain(() -> show(msg, "!", false));
    }

    public void dismiss() {
        onMain(this::remove);
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    private void remove() {
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }

    private void show(String msg, String mark, boolean loading) {
        remove();
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        FrameLayout view = new FrameLayout(activity);
        // While loading, touches do not reach the screen below.
        view.setClickable(loading);

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setMinimumWidth(dp(120));
        card.setPadding(dp(20), dp(16), dp(20), dp(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(8));
        card.setBackground(bg);

        if (loading) {
            ProgressBar progress = new ProgressBar(activity);
            card.addView(progress, new LinearLayout.LayoutParams(dp(40), dp(40)));
        } else {
            TextView markView = new TextView(activity);
            markView.setText(mark);
            markView.setTextColor(Color.WHITE);
            markView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            markView.setGravity(Gravity.CENTER);
            card.addView(markView);
        }
        if (msg != null && !msg.isEmpty()) {
            TextView text = new TextView(activity);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, dp(8), 0, 0);
            card.addView(text);
        }
        view.addView(card, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layer = view;

        if (!loading) {
            main.postDelayed(() -> {
                if (layer != view) {
                    return;
                }
                view.animate().alpha(0f).setDuration(animDuration);
                main.postDelayed(() -> {
                    if (layer == view) {
                        remove();
                    }
                }, animDuration);
            }, SHOW_TIME);
        }
    }

    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                activity.getResources().getDisplayMetrics()));
    }
}
