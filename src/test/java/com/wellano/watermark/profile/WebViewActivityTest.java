/*
 * Opens the web page screen with a config key and a title. It checks that the WebView loads the
 * URL the config holds for that key and that tv_title shows the given title.
 */
package com.wellano.watermark.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheUrlConfiguredForItsKey() {
        AppTestSupport.started();
        // As SettingActivity opens the privacy policy.
        Intent intent = new Intent(AppTestSupport.app(), WebViewActivity.class)
                .putExtra("configKey", "app.privacy.url").putExtra("title", "隐私政策");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        // The URL is resolved after the screen opens, so the shadow's last loaded URL is polled
        // for up to 5.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5));
        // The stand-in's config value for app.privacy.url.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("data:text/html;charset=utf-8,%3Ch3%3EPrivacy%20policy"));
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
