/*
 * Runs ImageFilterActivity under Robolectric with native graphics on a 200x160 test picture,
 * applies the grey filter and saves. The test follows the hand-off to ImageRemoveResultActivity,
 * decodes the saved file and checks that the colour became a mid grey while white stayed white. It
 * also checks that the filter page's show counter in SPUtils went up by exactly one.
 */
package com.wellano.watermark.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.blankj.utilcode.util.SPUtils;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.ImageFilterActivity;
import com.wellano.watermark.activity.ImageRemoveResultActivity;
import com.wellano.watermark.bean.AdShowUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterActivityTest {

    @Test
    public void blackAndWhiteSaveWritesAGreyPicture() throws Exception {
        AppTestSupport.started();
        File picture = AppTestSupport.picture("filter.png", 200, 160);
        // As MainActivity.imageHandler hands the picked image over.
        Intent intent = new Intent(AppTestSupport.app(), ImageFilterActivity.class)
                .putExtra("data", Uri.fromFile(picture).toString())
                .putExtra("realPath", picture.getAbsolutePath()).putExtra("type", "1");
        // The counter is read before the screen is built, so the check below holds whatever
        // earlier tests left in the store.
        int counted = SPUtils.getInstance().getInt(AdShowUtils.imageFilterPage + "_num", 0);
        ImageFilterActivity activity = Robolectric.buildActivity(ImageFilterActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_filter_gray).performClick();
        activity.findViewById(R.id.tv_save).performClick();
        // The result screen is started after the save, which the test waits for.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageRemoveResultActivity.class.getName(), next.getComponent().getClassName());
        // imageData holds a Uri string, so its path gives the saved file.
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(next.getStringExtra("imageData")).getPath());
        assertEquals(200, saved.getWidth());
        int centre = saved.getPixel(100, 80); // the red square, now dark grey
        // Channels within 10 of each other mean grey; red between 30 and 90 shows the red became a
        // dark grey rather than black or white.
        assertTrue(Math.abs(Color.red(centre) - Color.green(centre)) < 10 && Math.abs(Color.red(centre) - Color.blue(centre)) < 10);
        assertTrue(Color.red(centre) > 30 && Color.red(centre) < 90);
        assertTrue(Color.green(saved.getPixel(5, 5)) > 240); // the white stays white
        // A save counts one more use of the filter page.
        assertEquals(counted + 1, SPUtils.getInstance().getInt(AdShowUtils.imageFilterPage + "_num", 0));
    }
}
