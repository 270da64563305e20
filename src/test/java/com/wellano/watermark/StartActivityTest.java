/*
 * Checks the launcher start. After stored preferences are cleared, the consent dialog is accepted
 * and the start screen must hand over to MainActivity. The second test replaces the splash ad
 * class with FillingSplashAd through a Robolectric shadow, so the ad loads, reports ready and adds
 * one view. The screen must then stay put until the captured listener reports dismissal, and start
 * MainActivity exactly once afterwards. The static listener field links the shadow to the test and
 * is overwritten each time an ad is constructed.
 */
package com.wellano.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.blankj.utilcode.util.SPUtils;
import com.wellano.watermark.activity.MainActivity;
import com.wellano.watermark.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherStartAgreedEndsInMain() {
        // Clears all stored preferences with a synchronous commit, so the start screen sees an
        // empty store before the launcher intent is built.
        SPUtils.getInstance().clear(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_ys_agree).performClick();
        // waitFor returns whether the condition came true within the limit of 10, so the assertion
        // fails if nothing was started.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 10));
        Intent next = shadowOf(start).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(shadows = FillingSplashAd.class)
    public void loadedSplashAdStaysUntilDismissedThenMainStartsOnce() {
        SPUtils.getInstance().clear(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ys_agree).performClick();
        ViewGroup container = start.findViewById(R.id.start_splash_container);
        assertTrue("no ad shown", AppTestSupport.waitFor(() -> container.getChildCount() > 0, 10));
        // An always-false condition just runs the app for the whole limit of 3; afterwards the
        // single ad view must still be the only child and nothing may have started.
        AppTestSupport.waitFor(() -> false, 3);
        assertEquals(1, container.getChildCount());
        assertNull(shadowOf(start).peekNextStartedActivity());

        // Plays the user closing the ad through the listener the shadow's constructor captured;
        // both arguments are passed as null.
        FillingSplashAd.listener.onAdDismiss(null, null);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 5));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumed the first start, so a null here after another idle
        // period means MainActivity was not started a second time.
        AppTestSupport.waitFor(() -> false, 3);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /** A splash ad that fills: it loads, is ready, and shows one view in the container. */
    @Implements(ATSplashAd.class)
    public static class FillingSplashAd {
        /**
         * Static because Robolectric creates shadow instances itself; the test reaches the
         * listener through this field once the constructor has stored it.
         */
        static ATSplashAdListener listener;

        @Implementation
        protected void __constructor__(Context context, String placementId, ATSplashAdListener listener, int fetchAdTimeout) {
            FillingSplashAd.listener = listener;
        }

        @Implementation
        protected void loadAd() {
            // Posting to the main looper makes the load callback arrive after loadAd has returned,
            // not inside it.
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(false));
        }

        @Implementation
        protected boolean isAdReady() {
            // Always ready, so the screen goes on to show the ad once it is reported loaded.
            return true;
        }

        @Implementation
        protected void show(Activity activity, ViewGroup container) {
            // Adds one plain view, which is what the container's child count in the test measures.
            container.addView(new View(activity));
        }
    }
}
