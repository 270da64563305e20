// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: the base of every popup.
// The popup is a full-screen dimmed layer added to the activity's content (android.R.id.content),
// holding the popup's own content view (inflated from getImplLayoutId(), or built by a subclass).
// onCreate() runs once, after the content exists. show() and dismiss() may be called from any
// thread: the view work is done on the main thread.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public PopupInfo popupInfo = new PopupInfo();
    private View contentView;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(v -> {
            if (popupInfo.isDismissOnTouchOutside) {
                dismiss();
            }
        });
    }

    /** The layout of the popup's content; 0 when a subclass builds it in createContentView(). */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the content view is added: look up its views here. */
    protected void onCreate() {
    }

    /** The popup's content view. */
    protected View createContentView() {
        int id = getImplLayoutId();
        if (id != 0) {
            return LayoutInflater.from(getContext()).inflate(id, this, false);
        }
        return new FrameLayout(getContext());
    }

    /** Where the content sits in the layer: centred by default. */
    protected LayoutParams createContentParams(View content) {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        LayoutParams params;
        if (lp instanceof MarginLayoutParams) {
            params = new LayoutParams((MarginLayoutParams) lp);
        } else if (lp != null) {
            params = new LayoutParams(lp);
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER;
        return params;
    }

    /** Called each time the layer has been added to root; attached popups place their content. */
    protected void onShown(ViewGroup root) {
    }

    public View getPopupContentView() {
        return contentView;
    }

    public BasePopupView show() {
        onMain(this::attach);
        return this;
    }

    public void dismiss() {
        dismissWith(null);
    }

    /** Dismisses, then runs after (if not null) on the main thread. */
    public void dismissWith(Runnable after) {
        onMain(() -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            if (after != null) {
                after.run();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.isDismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void attach() {
        if (getParent() != null) {
            return;
        }
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        if (contentView == null) {
            contentView = createContentView();
            // Taps on the content are not taps outside.
            contentView.setClickable(true);
            addView(contentView, createContentParams(contentView));
            onCreate();
        }
        root.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        onShown(root);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /** Converts dp to pixels, for the popups built in code. */
    protected int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
