/*
 * Checks which text the frequently asked questions screen shows. With frequentlyBoole true it
 * shows the value cached in SPUtils under frequently; with false it shows the config remark, which
 * begins with a numbered question.
 */
package com.wellano.watermark.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.FrequentlyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrequentlyActivityTest {

    /**
     * Builds the screen with the given flag and polls up to 5 for tv_content to fill. If it stays
     * empty, the empty string is returned and the checks fail.
     */
    private static String shown(boolean cached) {
        Intent intent = new Intent(AppTestSupport.app(), FrequentlyActivity.class).putExtra("frequentlyBoole", cached);
        FrequentlyActivity activity = Robolectric.buildActivity(FrequentlyActivity.class, intent).setup().get();
        TextView content = activity.findViewById(R.id.tv_content);
        AppTestSupport.waitFor(() -> content.getText().length() > 0, 5);
        return content.getText().toString();
    }

    @Test
    public void showsTheCachedTextOrTheConfigRemark() {
        AppTestSupport.started();
        // The cache is written before the true case, so the screen has a value to read.
        SPUtils.getInstance().put("frequently", "缓存的问题");
        assertEquals("缓存的问题", shown(true));
        // Nothing cached: the remark of config app.frequently.switch (the stand-in's data).
        assertTrue(shown(false).startsWith("1. 处理后的文件保存在哪里？"));
    }
}
