/*
 * Exercises the home screen's gates. A logged-out tap opens login for a result; that result is fed
 * back by hand, and the stored token and user name must then appear, the name also on the profile.
 * A logged-in user with no free uses is sent to purchase, while a card with uses left lets the two
 * link items open their screens. A camera photo result must end in a saved message. setUp marks
 * the app as started before every test.
 */
package com.wellano.watermark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.luck.picture.lib.PictureOnlyCameraFragment;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.ResponseUtils;
import com.wellano.watermark.image.AiRemovalTest;
import com.zsxf.framework.ui.LoginBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import localserver.LocalServer;

/** Home (J1): the item gates, the two link items, the login result. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.started();
    }

    @Test
    public void loggedOutItemOpensLoginWhoseTokenIsStoredAndShownOnProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.image_watermarking_item).performClick();
        // Unlike getNextStartedActivity, this also yields the request code, which is checked
        // against 0x999 (2457).
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginBaseActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        assertEquals(0x999, forLogin.requestCode);

        LoginBaseActivity login = Robolectric.buildActivity(LoginBaseActivity.class, forLogin.intent).setup().get();
        // Pressing button1 makes the login screen set a result; the test hands that code and
        // intent to main itself, since Robolectric does not pass results between separately built
        // activities.
        login.findViewById(android.R.id.button1).performClick();
        Intent result = shadowOf(login).getResultIntent();
        shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), result);
        // The token main stores is the value the login result carried under resultKey.
        assertEquals(result.getStringExtra("resultKey"), ResponseUtils.getUserToken());
        // The user name arrives later than the token, so it is waited for rather than read at
        // once.
        assertTrue(AppTestSupport.waitFor(() -> "用户".equals(ResponseUtils.getUserName()), 5));

        main.findViewById(R.id.my_icon).performClick();
        MyActivity my = Robolectric.buildActivity(MyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> "用户".equals(text(my, R.id.my_user_name)), 5));
        assertEquals("您还不是会员哦~", text(my, R.id.user_name_desc));
    }

    @Test
    public void loggedInUnpaidWithNoUsesLeftOpensRecharge() {
        AppTestSupport.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The free-use count is loaded asynchronously; waiting for 0 makes sure the gate below
        // acts on the loaded card rather than on a default.
        assertTrue(AppTestSupport.waitFor(() -> "免费次数 :0".equals(text(main, R.id.tv_free_num)), 10));
        main.findViewById(R.id.video_extraction_item).performClick();
        assertEquals(RechangeActivity.class.getName(), next(main));
    }

    @Test
    public void linkItemsOpenTheirScreensWhileUsesLast() {
        AppTestSupport.loggedIn();
        // Sets the card before the screen opens; with setCard(3, 1) the screen is then expected to
        // show 2 free uses.
        LocalServer.setCard(3, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> "免费次数 :2".equals(text(main, R.id.tv_free_num)), 10));
        // next() consumes each started intent, so the second check sees only what the second click
        // started.
        main.findViewById(R.id.video_extraction_item).performClick();
        assertEquals(ShortVideoHandlerActivity.class.getName(), next(main));
        main.findViewById(R.id.audio_extraction_item).performClick();
        assertEquals(ShortVideoSoundHandlerActivity.class.getName(), next(main));
    }

    @Test
    public void cameraPhotoOfSomeMegabytesIsTaken() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The clock starts near 0 here, which the picker's double-tap guard would take for a second tap.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -600_000L);
        main.findViewById(R.id.camera_img).performClick();
        // Idling the main looper lets the click's fragment transaction commit, so the camera
        // fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        PictureOnlyCameraFragment camera = (PictureOnlyCameraFragment) main.getSupportFragmentManager()
                .findFragmentByTag(PictureOnlyCameraFragment.TAG);
        // A made-up photo result: a JPEG path with a size of 3,000,000 bytes, about 3 MB, handed
        // straight to the fragment in place of a real camera.
        LocalMedia photo = LocalMedia.create();
        photo.setPath("/sdcard/DCIM/Camera/photo.jpg");
        photo.setMimeType("image/jpeg");
        photo.setSize(3_000_000L);
        camera.dispatchCameraMediaResult(photo);
        // AiRemovalTest.shows searches the content view for the given text on a visible view.
        assertTrue(AppTestSupport.waitFor(() -> AiRemovalTest.shows(main.findViewById(android.R.id.content), "已保存到相册"), 5));
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so assertEquals against a class name fails with a
        // readable message instead of a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
