/*
 * Exercises the response and account helpers under Robolectric, because they keep login token,
 * user type, expiry date and per-page show counts in SPUtils preferences. setUp wipes that store
 * before each test so that one test's token or counter cannot leak into the next. The tests write
 * through the setters and then read back flags, day counts and the login request bean, which is
 * turned into JSON with Gson because the bean has no getters.
 */
package com.wellano.watermark.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellano.watermark.activity.MyActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResponseUtilsTest {

    @Before
    public void setUp() {
        SPUtils.getInstance().clear(true); // SPUtils keeps its store across tests
    }

    @Test
    public void isSuccessOnlyForCodeZero() {
        // A code of "0" counts as success; any other code, text that is not JSON and an empty
        // string all give false rather than an exception.
        assertTrue(ResponseUtils.isSuccess("{\"code\":\"0\",\"msg\":\"\"}"));
        assertFalse(ResponseUtils.isSuccess("{\"code\":\"1\",\"msg\":\"no\"}"));
        assertFalse(ResponseUtils.isSuccess("not json"));
        assertFalse(ResponseUtils.isSuccess(""));
    }

    @Test
    public void loginAndVipFollowStoredValuesAndLogoutClearsThem() {
        assertFalse(ResponseUtils.isLogin());
        // Setting a token is enough for isLogin, and a user type of "1" is what isVipUser treats
        // as a member.
        ResponseUtils.setUserToken("t");
        ResponseUtils.setUserType("1");
        assertTrue(ResponseUtils.isLogin());
        assertTrue(ResponseUtils.isVipUser());
        // One logout clears both, so neither the login nor the member flag survives it.
        ResponseUtils.loginOut();
        assertFalse(ResponseUtils.isLogin());
        assertFalse(ResponseUtils.isVipUser());
    }

    @Test
    @Config(shadows = MyActivityTest.UnreachableUserInfo.class)
    public void updateLoginThatCannotReachTheServerKeepsTheLogin() {
        // The shadow makes the user-info request fail; idling the main looper lets that failure be
        // handled before the check, so the assertion sees the state after the failed update.
        ResponseUtils.setUserToken("t");
        ResponseUtils.updateLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ResponseUtils.isLogin());
    }

    @Test
    public void expiresDateDaysCountsDaysLeftElseZero() {
        assertEquals("0", ResponseUtils.getExpiresDateDays());
        // The date is ten days ahead, written in the same pattern and default locale, so the
        // helper reads back 10; with no expiry set, or one it cannot parse, it gives "0".
        Date inTenDays = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(10));
        ResponseUtils.setExpiresDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(inTenDays));
        assertEquals("10", ResponseUtils.getExpiresDateDays());
        ResponseUtils.setExpiresDate("soon");
        assertEquals("0", ResponseUtils.getExpiresDateDays());
    }

    @Test
    public void showTimesCounterEndsNextShow() {
        // A page not yet shown may be shown; one addShowTimes ends that and stores the count under
        // the page name plus "_num", while another page's counter is untouched.
        assertTrue(ResponseUtils.hasNextShow("videoCropPage"));
        ResponseUtils.addShowTimes("videoCropPage");
        assertFalse(ResponseUtils.hasNextShow("videoCropPage"));
        assertEquals(1, SPUtils.getInstance().getInt("videoCropPage_num"));
        assertTrue(ResponseUtils.hasNextShow("videoPicPage"));
    }

    @Test
    public void userInfoMapsGender() {
        // The two gender values map to "0" and "1"; with no gender at all the sex is "2", the uid
        // becomes the login account, and the given account type and the fixed app id are sent
        // alongside.
        assertEquals("0", sent(Collections.singletonMap("gender", "男"), "2").get("sex").getAsString());
        assertEquals("1", sent(Collections.singletonMap("gender", "女"), "2").get("sex").getAsString());
        JsonObject unknown = sent(Collections.singletonMap("uid", "u1"), "3");
        assertEquals("2", unknown.get("sex").getAsString());
        assertEquals("u1", unknown.get("loginAccount").getAsString());
        assertEquals("3", unknown.get("accountType").getAsString());
        assertEquals("watermark", unknown.get("appId").getAsString());
    }

    /** The login request as it goes out (JSON), since the bean offers no getters for these. */
    private static JsonObject sent(Map<String, String> info, String type) {
        // Gson reads the bean's fields directly, so the JSON names checked above are the field
        // names.
        return new Gson().toJsonTree(ResponseUtils.getUserInfo(info, type)).getAsJsonObject();
    }
}
