/*
 * Opens three image screens directly with the extras a picker passes, and drives them under
 * Robolectric with native graphics so that real pixel values can be checked. Each screen is built
 * through start, which passes one picture path as both data and realPath with type "1", then waits
 * out a timeout so that startup work can run. The mosaic test writes its own checkerboard and
 * compares the saved output region by region. The crop and editor tests use the 200 by 200 picture
 * made in setUp and inspect the drawables of the resulting ImageViews.
 */
package com.wellano.watermark.image;

import static com.wellano.watermark.image.ImageWatermarkTest.BLUE;
import static com.wellano.watermark.image.ImageWatermarkTest.GREEN;
import static com.wellano.watermark.image.ImageWatermarkTest.any;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.AddWatermarkActivity;
import com.wellano.watermark.activity.ImageRemoveLogoHandlerActivity;
import com.wellano.watermark.activity.ImageRemoveResultActivity;
import com.wellano.watermark.activity.MosaicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Screens nothing starts yet, started with the picker's extras: mosaic, crop, the older watermark editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnstartedImageScreensTest {

    /**
     * A fresh 200 by 200 picture is made before each test. The crop test relies on its red area
     * spanning 50 to 150 on both axes.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.started();
        AppTestSupport.paid();
        // App state is set before the picture is written and before any activity is built in a
        // test.
        photo = AppTestSupport.picture("photo.png", 200, 200);
    }

    /**
     * setup runs the lifecycle from create to visible. The wait's condition never holds, so the
     * full timeout of 1 always passes before the test touches any view.
     */
    private <T extends Activity> T start(Class<T> screen, File picture) {
        T activity = Robolectric.buildActivity(screen, picked(screen, picture)).setup().get();
        AppTestSupport.waitFor(() -> false, 1);
        return activity;
    }

    /**
     * The same absolute path goes under both keys. The early-tap test reuses this intent so that
     * its extras match those of start.
     */
    private static Intent picked(Class<?> screen, File picture) {
        return new Intent(AppTestSupport.app(), screen)
                .putExtra("data", picture.getAbsolutePath())
                .putExtra("realPath", picture.getAbsolutePath())
                .putExtra("type", "1");
    }

    @Test
    public void mosaicSavesTheStrokesNotTheWholeMosaic() throws Exception {
        // A one-pixel checkerboard: any mosaic block of it differs from it.
        Bitmap board = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // (x + y) % 2 alternates at every step, so (0,0) is black, (1,0) is white and (1,1) is
        // black again, and neighbouring pixels differ by 255 in green.
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                board.setPixel(x, y, (x + y) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        // Written as PNG at quality 100 to the cache directory, so the pixels the screen decodes
        // equal board exactly. The near-zero check on the untouched rows depends on this.
        File file = new File(AppTestSupport.app().getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            board.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MosaicActivity mosaic = start(MosaicActivity.class, file);
        // The points (60,150), (150,150) and (240,150) form one horizontal drag along the middle
        // row of the 300 by 300 picture.
        AiRemovalTest.stroke(mosaic.findViewById(R.id.mosaic), 300, 300, new float[]{60, 150, 150, 150, 240, 150});
        mosaic.findViewById(R.id.tv_save).performClick();

        Intent next = shadowOf(mosaic).getNextStartedActivity();
        assertEquals(ImageRemoveResultActivity.class.getName(), next.getComponent().getClassName());
        // The result screen receives the saved file's path in imageData.
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("imageData"));
        // The band from x 80 to 220 and y 148 to 152 lies inside the drag, so more than 30% of it
        // must change. The top third, y below 100, is far from the drag and must stay under 2%,
        // which fails if the whole picture was mosaicked.
        assertTrue(changed(board, saved, 80, 148, 220, 152) > 0.3);
        assertTrue(changed(board, saved, 0, 0, 300, 100) < 0.02);
    }

    @Test
    public void cropIsSavedAndShownOnTheResultScreen() {
        ImageRemoveLogoHandlerActivity crop = start(ImageRemoveLogoHandlerActivity.class, photo);
        View frame = crop.findViewById(R.id.cropImageView);
        // The frame starts 10% inside the picture; its corners are dragged onto the red square.
        AiRemovalTest.stroke(frame, 200, 200, new float[]{20, 20, 50, 50});
        AiRemovalTest.stroke(frame, 200, 200, new float[]{180, 180, 150, 150});
        crop.findViewById(R.id.tv_save).performClick();

        Intent next = shadowOf(crop).getNextStartedActivity();
        // The started intent is fed to a real result activity, so the way that screen loads the
        // crop is exercised too.
        ImageRemoveResultActivity result = Robolectric.buildActivity(ImageRemoveResultActivity.class, next)
                .setup().get();
        ImageView shown = result.findViewById(R.id.img_loader);
        // The image arrives asynchronously, so the drawable is polled for up to 10.
        assertTrue(AppTestSupport.waitFor(() -> shown.getDrawable() != null, 10));
        Bitmap cropped = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(100, cropped.getWidth(), 1);
        assertEquals(100, cropped.getHeight(), 1);
        // Points (2,2) and (97,97) near the corners, plus the centre (50,50), are sampled a few
        // pixels inside the edges, so a crop off by one pixel still hits red.
        assertTrue(isRed(cropped.getPixel(2, 2)) && isRed(cropped.getPixel(50, 50)) && isRed(cropped.getPixel(97, 97)));
    }

    @Test
    public void olderEditorShowsTextAndSticker() {
        AddWatermarkActivity editor = start(AddWatermarkActivity.class, photo);
        ViewGroup layers = editor.findViewById(R.id.mainLayout);
        // The editing view is built asynchronously after layout, so the test waits up to 5 for
        // mainLayout to get its first child.
        assertTrue(AppTestSupport.waitFor(() -> layers.getChildCount() > 0, 5));
        ImageView text = editor.findViewById(R.id.img_loader);
        editor.findViewById(R.id.tv_add_text).performClick();
        assertTrue(AppTestSupport.waitFor(() -> text.getDrawable() != null, 10));
        // Green is picked before the text is typed and submitted, so the text bitmap must contain
        // GREEN pixels.
        editor.findViewById(R.id.text_color_green).performClick();
        ((EditText) editor.findViewById(R.id.text_val)).setText("WATERMARK");
        editor.findViewById(R.id.text_submit).performClick();
        assertTrue(any(((BitmapDrawable) text.getDrawable()).getBitmap(), GREEN));

        editor.findViewById(R.id.tv_add_watermark).performClick();
        editor.findViewById(R.id.sticker_zaoan).performClick();
        // The last child of mainLayout is taken as the layer the sticker tap just added.
        View stickers = layers.getChildAt(layers.getChildCount() - 1);
        // This wait lets the new layer be laid out. Bitmap.createBitmap throws on a zero width or
        // height.
        AppTestSupport.waitFor(() -> false, 1);
        Bitmap drawn = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(drawn));
        Bitmap sticker = BitmapFactory.decodeResource(editor.getResources(), R.mipmap.zaoan);
        // The sticker is sampled two thirds down its centre line. The drawn layer is compared at
        // half its height plus a thirtieth, so a layer 300 tall is read at y = 150 + 10 = 160.
        int colour = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() * 2 / 3);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals(colour, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2 + drawn.getHeight() / 30));
    }

    @Test
    public void olderEditorTakesAnEarlyTapAndReplacesTheLastText() {
        // This stops short of visible(), unlike setup(), so the tap below lands before the window
        // is attached and laid out.
        ActivityController<AddWatermarkActivity> controller = Robolectric.buildActivity(AddWatermarkActivity.class,
                picked(AddWatermarkActivity.class, photo)).create().start().resume();
        AddWatermarkActivity editor = controller.get();
        // Tapped before the layout poll has built the editing view.
        editor.findViewById(R.id.tv_add_text).performClick();
        // visible() attaches the window so layout can run and the editing view can be built. The
        // early tap must still take effect, since the drawable is awaited next.
        controller.visible();
        ViewGroup layers = editor.findViewById(R.id.mainLayout);
        assertTrue(AppTestSupport.waitFor(() -> layers.getChildCount() > 0, 5));
        ImageView text = editor.findViewById(R.id.img_loader);
        assertTrue(AppTestSupport.waitFor(() -> text.getDrawable() != null, 10));

        editor.findViewById(R.id.tv_add_text).performClick();
        ((EditText) editor.findViewById(R.id.text_val)).setText("WATERMARK");
        editor.findViewById(R.id.text_submit).performClick();
        // No colour was tapped, so the text is expected in the default BLUE.
        assertTrue(any(((BitmapDrawable) text.getDrawable()).getBitmap(), BLUE));
        // A second submit with only the colour changed must leave green and no blue. That holds
        // only if the new text replaced the last one instead of being drawn over it.
        editor.findViewById(R.id.tv_add_text).performClick();
        editor.findViewById(R.id.text_color_green).performClick();
        editor.findViewById(R.id.text_submit).performClick();
        Bitmap shown = ((BitmapDrawable) text.getDrawable()).getBitmap();
        assertTrue(any(shown, GREEN));
        assertFalse(any(shown, BLUE));
    }

    /** Share of pixels in [l, r) x [t, b) whose brightness moved by more than 100. */
    private static double changed(Bitmap a, Bitmap b, int l, int t, int r, int bottom) {
        int n = 0;
        for (int y = t; y < bottom; y++) {
            for (int x = l; x < r; x++) {
                // Only the green channel is compared. Black (0) against white (255) differs by 255
                // and counts, while a shift of 100 or less does not.
                n += Math.abs(Color.green(a.getPixel(x, y)) - Color.green(b.getPixel(x, y))) > 100 ? 1 : 0;
            }
        }
        // The count is divided by the rectangle's area, e.g. 140 × 4 = 560 for the mosaic band. An
        // empty rectangle gives 0 / 0.0, which is NaN, so every comparison with it is false.
        return n / (double) ((r - l) * (bottom - t));
    }

    private static boolean isRed(int p) {
        // Red must be high and both green and blue low; the thresholds accept slightly blended
        // pixels.
        return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
    }
}
