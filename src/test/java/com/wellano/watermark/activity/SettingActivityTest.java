/*
 * Checks the settings screen. Logout and account deletion must both end signed out with the
 * account rows hidden, a refused deletion must keep everything, and the recommendation switch must
 * store its flag. Each test marks the app started, and the sign-out tests first make the user a
 * paying member, so clearing the membership can be seen. confirm() presses the positive button of
 * the newest alert dialog and idles the main looper, so any posted server reply is handled before
 * the assertions. RefusedLogOff replaces the deletion request with one that answers an error code.
 */
package com.wellano.watermark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.config.InitAdConfig;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.req.ReqUser;
import com.zsxf.framework.request.RequestGetUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings (J15): logout, account deletion, the recommendation switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.started();
    }

    @Test
    public void logoutHidesAccountRowsAndClearsSession() {
        // Starting as a paid user gives a logout row to click and a membership that signing out
        // must clear.
        AppTestSupport.paid();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_login_out).getVisibility());
        settings.findViewById(R.id.tv_login_out).performClick();
        confirm();
        assertSignedOut(settings);
    }

    @Test
    public void accountDeletionHidesAccountRowsAndClearsSession() {
        AppTestSupport.paid();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.my_line_logoff).getVisibility());
        settings.findViewById(R.id.my_line_logoff).performClick();
        confirm();
        assertSignedOut(settings);
    }

    @Test
    @Config(shadows = RefusedLogOff.class)
    public void refusedAccountDeletionKeepsTheSession() {
        AppTestSupport.paid();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.my_line_logoff).performClick();
        confirm();
        // The session, the membership and both account rows all survive the refusal.
        assertTrue(ResponseUtils.isLogin());
        assertTrue(ResponseUtils.isVipUser());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.my_line_logoff).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_login_out).getVisibility());
    }

    @Test
    public void recommendationSwitchStoresOneWhenOffAndZeroWhenOn() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View switcher = settings.findViewById(R.id.switcher);
        // Without a login the logout row is hidden, yet the switch still works.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_login_out).getVisibility());
        switcher.performClick();
        // The stored value runs opposite to the flag: "1" turns recommendations off, "0" turns
        // them on.
        assertEquals("1", SPUtils.getInstance().getString("app.recommend.switch"));
        assertFalse(InitAdConfig.isOpenRecommendFlag());
        switcher.performClick();
        assertEquals("0", SPUtils.getInstance().getString("app.recommend.switch"));
        assertTrue(InitAdConfig.isOpenRecommendFlag());
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any reply posted on the main looper, so the session has changed by the time
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertSignedOut(SettingActivity settings) {
        assertFalse(ResponseUtils.isLogin());
        assertFalse(ResponseUtils.isVipUser());
        assertTrue(ResponseUtils.isUserDataUpdate());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_login_out).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.my_line_logoff).getVisibility());
        // The divider row is hidden together with both account rows.
        assertEquals(View.GONE, settings.findViewById(R.id.my_line_loginout_line).getVisibility());
    }

    /** The server refusing to delete the account. */
    @Implements(RequestGetUserInfo.class)
    public static class RefusedLogOff {
        /**
         * Only userLogOff is replaced; Robolectric calls through to the real code for the class's
         * other methods.
         */
        @Implementation
        protected static void userLogOff(ReqUser request, StringCallback callback) {
            // The refusal comes as an ordinary response with code "1" and a message, not through
            // the error callback.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse("{\"code\":\"1\",\"msg\":\"注销失败\"}", 0));
        }
    }
}
