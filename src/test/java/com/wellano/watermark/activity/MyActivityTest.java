/*
 * Checks the profile screen: contact texts from the config, the intent each row starts, both
 * answers of the feedback dialog, and two profile-refresh edge cases. Each test marks the app
 * started and logs in first. One test replaces the user-info request with UnreachableUserInfo,
 * whose error arrives through the main looper; another tears the screen down before the reply is
 * handled. next() and press() each consume one started intent or act on the newest dialog, so
 * clicks and checks must alternate.
 */
package com.wellano.watermark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.ResponseUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zsxf.framework.bean.req.ReqUser;
import com.zsxf.framework.request.RequestGetUserInfo;

import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Profile (J14): contacts from the config and where each entry leads. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @Test
    public void contactsAndLinks() {
        AppTestSupport.started();
        AppTestSupport.loggedIn();
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Waiting on the email text shows the config has been applied before the other contact
        // text is read.
        assertTrue(AppTestSupport.waitFor(() -> "support@example.invalid".equals(text(my, R.id.about_contact_email)), 5));
        AppTestSupport.paid(); // after the profile refresh, which the stand-in answers unpaid
        assertEquals("10000", text(my, R.id.about_contact_qq));

        my.findViewById(R.id.ll_qq).performClick();
        // The row's intent carries an mqqopensdkapi URI whose url parameter ends in the encoded
        // key; %3D is the URL encoding of "=".
        assertTrue(next(my).getDataString().matches("mqqopensdkapi://bizAgent/qm/qr\\?url=.*k%3Dplaceholder-qq-group-key"));
        my.findViewById(R.id.tv_zskf).performClick();
        Intent service = next(my);
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertEquals("https://contact.invalid/wechat", service.getDataString());
        my.findViewById(R.id.tv_cjwt).performClick();
        Intent faq = next(my);
        assertEquals(FrequentlyActivity.class.getName(), faq.getComponent().getClassName());
        // The getter's default is false, so a missing extra would fail this check just as a false
        // one would.
        assertTrue(faq.getBooleanExtra("frequentlyBoole", false));

        my.findViewById(R.id.tv_idea).performClick();
        // The positive answer leads to a second dialog, which becomes the latest alert dialog and
        // is checked below.
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        assertEquals("给个好评", shadowOf(rating).getTitle().toString());
        // Closed so the second round starts with no dialog left showing.
        rating.dismiss();
        my.findViewById(R.id.tv_idea).performClick();
        // The negative answer of the same dialog starts the feedback screen instead.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(FeedBackActivity.class.getName(), next(my).getComponent().getClassName());

        my.findViewById(R.id.my_line_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(my).getComponent().getClassName());
        my.findViewById(R.id.my_line_vip).performClick();
        assertEquals(RechangeActivity.class.getName(), next(my).getComponent().getClassName());
    }

    @Test
    @Config(shadows = UnreachableUserInfo.class)
    public void profileRefreshThatCannotReachTheServerKeepsTheLogin() {
        AppTestSupport.started();
        AppTestSupport.loggedIn();
        Robolectric.buildActivity(MyActivity.class).setup();
        // Running the looper for a limit of 1 lets the posted timeout error be delivered before
        // the token is read.
        AppTestSupport.waitFor(() -> false, 1);
        // The token must still be token-test after the refresh has failed.
        assertEquals("token-test", ResponseUtils.getUserToken());
    }

    @Test
    public void leavingBeforeTheProfileArrivesStoresItWithoutCrashing() {
        AppTestSupport.started();
        AppTestSupport.loggedIn();
        // Left before the screen is drawn, so the profile answer is still on its way.
        Robolectric.buildActivity(MyActivity.class).create().start().resume().pause().stop().destroy();
        // Idling after destroy delivers the pending profile answer to a screen that is gone; the
        // test fails if handling it throws.
        shadowOf(Looper.getMainLooper()).idle();
        // The name is still stored, so saving it does not depend on the screen being alive.
        assertEquals("用户", ResponseUtils.getUserName());
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles so the click's effects, such as a new dialog or a started intent, exist before the
        // caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The profile request as it goes when the network is down. */
    @Implements(RequestGetUserInfo.class)
    public static class UnreachableUserInfo {
        @Implementation
        protected static void getUserInfo(ReqUser request, StringCallback callback) {
            // Posts the failure instead of calling it at once, so it arrives later on the main
            // looper; the callback gets a null call, a SocketTimeoutException and id 0.
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(null, new SocketTimeoutException("timeout"), 0));
        }
    }
}
