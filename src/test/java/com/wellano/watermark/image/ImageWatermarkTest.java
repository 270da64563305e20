/*
 * Covers adding watermarks on ImageAddLogoHandlerActivity under Robolectric with native graphics:
 * text in a chosen colour and size, a picture chosen through the picker, and a sticker dragged
 * across the photo. setUp builds the screen for a started, paid user on a 200x200 test photo,
 * passed in the extras MainActivity would use. Each test ends in savedPicture, which taps save,
 * follows the intent to ImageRemoveResultActivity and decodes the file it names, and the
 * assertions scan its pixels through any with colour predicates.
 */
package com.wellano.watermark.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaygoo.widget.RangeSeekBar;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.ImageAddLogoHandlerActivity;
import com.wellano.watermark.activity.ImageRemoveResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.IntPredicate;

/** Image watermark (ImageAddLogoHandlerActivity): text, a picked picture and a sticker each end in a saved picture showing them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWatermarkTest {

    /**
     * Built anew by setUp for each test.
     */
    private ImageAddLogoHandlerActivity screen;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.started();
        AppTestSupport.paid();
        File photo = AppTestSupport.picture("photo.png", 200, 200);
        // As MainActivity.imageHandler hands the pick over.
        Intent intent = new Intent(AppTestSupport.app(), ImageAddLogoHandlerActivity.class)
                .putExtra("data", photo.getAbsolutePath())
                .putExtra("realPath", photo.getAbsolutePath())
                .putExtra("type", "1");
        screen = Robolectric.buildActivity(ImageAddLogoHandlerActivity.class, intent).setup().get();
    }

    @Test
    public void textInChosenColourAndSizeIsSaved() {
        screen.findViewById(R.id.tv_add_text).performClick();
        ImageView layer = screen.findViewById(R.id.img_loader);
        // The layer gets its image after the tap, so the test waits for it before changing colour,
        // size and text.
        assertTrue(AppTestSupport.waitFor(() -> layer.getDrawable() != null, 10));
        screen.findViewById(R.id.text_color_green).performClick();
        ((RangeSeekBar) screen.findViewById(R.id.text_size_bar)).setProgress(40);
        ((EditText) screen.findViewById(R.id.text_val)).setText("WATERMARK");
        screen.findViewById(R.id.text_submit).performClick();

        // #22A45D at alpha 125, over white or red
        assertTrue(any(savedPicture(), GREEN));
    }

    @Test
    public void secondTextReplacesTheFirst() {
        screen.findViewById(R.id.tv_add_text).performClick();
        ImageView layer = screen.findViewById(R.id.img_loader);
        assertTrue(AppTestSupport.waitFor(() -> layer.getDrawable() != null, 10));
        ((EditText) screen.findViewById(R.id.text_val)).setText("WATERMARK");
        screen.findViewById(R.id.text_submit).performClick(); // in the first colour, blue
        screen.findViewById(R.id.tv_add_text).performClick();
        // The text field still holds WATERMARK, so only the colour changes; green present and blue
        // absent in the saved picture show the first text was replaced, not kept beside it.
        screen.findViewById(R.id.text_color_green).performClick();
        screen.findViewById(R.id.text_submit).performClick();

        Bitmap saved = savedPicture();
        assertTrue(any(saved, GREEN));
        assertFalse(any(saved, BLUE));
    }

    @Test
    public void pickedPictureIsTiledAndSaved() throws Exception {
        // null means the picker's path and the real path are the same file.
        pickBlueMark(null);
        assertTrue(any(savedPicture(), p -> Color.blue(p) > Color.red(p) + 80 && Color.blue(p) > Color.green(p) + 80));
    }

    @Test
    public void pickedPictureIsUsedUncroppedWhereNoCropScreenIs() throws Exception {
        // The picker hands over a content Uri beside the real path, as on Android 10 and later.
        pickBlueMark("content://media/external/images/media/7");
        assertTrue(any(savedPicture(), p -> Color.blue(p) > Color.red(p) + 80 && Color.blue(p) > Color.green(p) + 80));
    }

    /** Picks a blue square through add picture; path is the picker's path when not the real path. No crop screen is installed. */
    private void pickBlueMark(String path) throws Exception {
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A solid 40x40 blue square, so any strongly blue pixel in the saved picture can come only
        // from it.
        blue.eraseColor(Color.BLUE);
        File mark = new File(AppTestSupport.app().getCacheDir(), "mark.png");
        try (FileOutputStream out = new FileOutputStream(mark)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AiRemovalTest.openPicker(screen.findViewById(R.id.tv_add_pic));
        shadowOf(screen).getNextStartedActivity(); // the picker screen
        ImageView layer = screen.findViewById(R.id.img_loader);
        assertTrue(AppTestSupport.waitFor(() -> layer.getDrawable() != null, 10));
        // With checkActivities on, starting an intent no installed activity answers throws, so the
        // screen must go on with the uncropped picture.
        shadowOf(AppTestSupport.app()).checkActivities(true);
        AiRemovalTest.picked(path == null ? mark.getAbsolutePath() : path, mark.getAbsolutePath(), mark.length());
    }

    @Test
    public void stickerIsDraggedAndSavedOnThePicture() {
        screen.findViewById(R.id.tv_add_watermark).performClick();
        screen.findViewById(R.id.sticker_zaoan).performClick();
        Bitmap sticker = BitmapFactory.decodeResource(screen.getResources(), R.mipmap.zaoan);
        // The sticker's reference colour is taken mid-width at two thirds of its height; pixels
        // within 20 on every channel count as the sticker.
        int colour = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() * 2 / 3);
        IntPredicate isSticker = p -> Math.abs(Color.red(p) - Color.red(colour)) < 20
                && Math.abs(Color.green(p) - Color.green(colour)) < 20 && Math.abs(Color.blue(p) - Color.blue(colour)) < 20;

        // A finger on the sticker (put in the middle of the 200x200 picture) drags it 60 px right and down.
        View area = screen.findViewById(R.id.draw_view);
        // The first child of the surface layout is the layer the sticker sits on; its offset from
        // draw_view turns the picture's middle (100, 100) into draw_view coordinates.
        View layer = ((ViewGroup) screen.findViewById(R.id.layout_surface_view)).getChildAt(0);
        int[] at = new int[2];
        int[] origin = new int[2];
        layer.getLocationInWindow(at);
        area.getLocationInWindow(origin);
        float x = at[0] - origin[0] + 100;
        float y = at[1] - origin[1] + 100;
        area.dispatchTouchEvent(AiRemovalTest.touch(MotionEvent.ACTION_DOWN, x, y));
        // Six moves of 10 px each, ending where the finger lifts, 60 px right and down.
        for (int step = 1; step <= 6; step++) {
            area.dispatchTouchEvent(AiRemovalTest.touch(MotionEvent.ACTION_MOVE, x + 10 * step, y + 10 * step));
        }
        area.dispatchTouchEvent(AiRemovalTest.touch(MotionEvent.ACTION_UP, x + 60, y + 60));

        Bitmap saved = savedPicture();
        // Past the red square, where only the dragged sticker reaches; and not at its first place.
        assertTrue(any(Bitmap.createBitmap(saved, 150, 150, saved.getWidth() - 150, saved.getHeight() - 150), isSticker));
        // The top-left 120x120 covers the sticker's first place in the middle, so no sticker
        // colour there shows it moved rather than was copied.
        assertFalse(any(Bitmap.createBitmap(saved, 0, 0, 120, 120), isSticker));
        // Some of the photo's pure red is still visible after the sticker is drawn.
        assertTrue(any(saved, p -> p == Color.RED));
    }

    /** The text colours (#22A45D, #1E6FE0) at alpha 125, over white or red. */
    static final IntPredicate GREEN = p -> Color.green(p) > Color.red(p) + 40 && Color.green(p) > Color.blue(p) + 20;
    /**
     * Blue must lead both red and green by 40.
     */
    static final IntPredicate BLUE = p -> Color.blue(p) > Color.red(p) + 40 && Color.blue(p) > Color.green(p) + 40;

    /** Taps save and reads the picture the result screen is handed. */
    private Bitmap savedPicture() {
        // Used as a pause before saving, so the last change has been applied.
        AppTestSupport.waitFor(() -> false, 1);
        screen.findViewById(R.id.tv_save).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageRemoveResultActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the filter and removal screens, imageData here is read as a plain file path, not
        // a Uri.
        File file = new File(next.getStringExtra("imageData"));
        assertTrue(file.isFile());
        return BitmapFactory.decodeFile(file.getPath());
    }

    static boolean any(Bitmap bitmap, IntPredicate test) {
        // Scans row by row and stops at the first match, so it gives false only when no pixel
        // passes.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (test.test(bitmap.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }
}
