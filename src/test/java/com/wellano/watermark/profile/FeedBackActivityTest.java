/*
 * Opens the feedback screen as a logged-in user and checks it against the feedbacks LocalServer
 * records. Empty content must be refused with a visible prompt and nothing sent; filled content
 * must arrive at the server, after which the screen finishes. The count taken in open separates
 * new entries from those left by earlier tests.
 */
package com.wellano.watermark.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.FeedBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private FeedBackActivity activity;
    private int before;

    @Before
    public void open() {
        AppTestSupport.started();
        AppTestSupport.loggedIn();
        before = LocalServer.feedbacks().size();
        activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    @Test
    public void emptyContentIsRefusedWithAPrompt() {
        ((EditText) activity.findViewById(R.id.et_contact)).setText("qq 10000");
        activity.findViewById(R.id.tv_submit).performClick();
        assertTrue(shows(activity.getWindow().getDecorView(), "请输入反馈内容"));
        // The condition never holds, so the full timeout passes, giving any stray request time to
        // arrive before the count is compared.
        AppTestSupport.waitFor(() -> false, 1);
        assertEquals(before, LocalServer.feedbacks().size());
    }

    @Test
    public void sentFeedbackReachesTheServerAndCloses() {
        ((EditText) activity.findViewById(R.id.et_content)).setText("保存太慢");
        ((EditText) activity.findViewById(R.id.et_contact)).setText("qq 10000");
        activity.findViewById(R.id.tv_submit).performClick();
        assertTrue(AppTestSupport.waitFor(() -> LocalServer.feedbacks().size() > before, 10));
        // A recorded entry holds the token, then the content, then the contact, in that order.
        assertArrayEquals(new String[]{"token-test", "保存太慢", "qq 10000"},
                LocalServer.feedbacks().get(before));
        assertTrue(AppTestSupport.waitFor(activity::isFinishing, 5));
    }

    /**
     * A depth-first search for a TextView whose text equals text exactly. isShown also requires
     * every ancestor to be visible, so a hidden prompt does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
