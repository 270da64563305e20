/*
 * Drives StartActivity as launched from the home screen and checks its first-run consent dialog.
 * With no stored agreement the dialog appears; its policy link opens WebViewActivity with the
 * privacy page's config key, and refusing closes the dialog, finishes the activity and kills the
 * process without storing agreement. With "ysxy" already "1" no dialog appears and MainActivity is
 * started.
 */
package com.wellano.watermark.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;

import com.blankj.utilcode.util.SPUtils;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.MainActivity;
import com.wellano.watermark.activity.StartActivity;
import com.wellano.watermark.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The first-run consent dialog as StartActivity shows it; agreeing is StartActivityTest's. */
@RunWith(RobolectricTestRunner.class)
public class ConsentDialogTest {

    private static StartActivity launch() {
        // The launcher action and category make the intent look like a start from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start and resume, so the dialog is already showing when this returns.
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    @Test
    public void policyLinkOpensItsPageAndRefusingEndsTheApp() {
        // SPUtils keeps its preferences object across tests of one sandbox: start as a new user.
        SPUtils.getInstance().clear(true);
        StartActivity start = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_ys_privacy).performClick();
        // getNextStartedActivity also removes the intent, so the check after refusing sees only
        // intents started later.
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("app.privacy.url", page.getStringExtra("configKey"));

        consent.findViewById(R.id.tv_ys_refuse).performClick();
        assertFalse(consent.isShowing());
        assertTrue(start.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse("1".equals(SPUtils.getInstance().getString("ysxy")));
        // Refusing starts nothing, so no main screen follows.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void alreadyAgreedGoesOnWithoutDialog() {
        SPUtils.getInstance().put("ysxy", "1");
        StartActivity start = launch();
        assertNull(ShadowDialog.getLatestDialog());
        // MainActivity is not started at once, so the test waits for it; peek leaves the intent in
        // place for the class-name check below.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 10));
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).peekNextStartedActivity().getComponent().getClassName());
    }
}
