/*
 * Runs the AI watermark removal flow end to end under Robolectric with native graphics, so bitmaps
 * hold real pixels. A generated photo of noisy white with a blue band and a black bar is picked
 * through ShowActivity, whose next intent builds CleanSyActivity; strokes are sent as touch events
 * mapped from picture points to view points, the confirm button starts the repair, and pixels are
 * checked after the repair, while the compare button is held and in the saved file. The result
 * screen's gallery save is captured through the shadow content resolver. openPicker, picked and
 * touch are package-visible and also used by ImageWatermarkTest.
 */
package com.wellano.watermark.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.CleanSyActivity;
import com.wellano.watermark.activity.ImageRemoveResultActivity;
import com.wellano.watermark.activity.ShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import cn.jarlen.photoedit.mosaic.DrawMosaicView;

/** AI removal: ShowActivity's pick → CleanSyActivity paint, repair, compare, save → result screen saves to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiRemovalTest {

    @Before
    public void setUp() {
        AppTestSupport.started();
    }

    @Test
    public void paintedMarkIsRepairedComparedAndSavedToGallery() throws Exception {
        CleanSyActivity clean = paintableScreen();
        DrawMosaicView mosaic = clean.findViewById(R.id.mosaic);

        ((IndicatorSeekBar) clean.findViewById(R.id.sb)).setProgress(40);
        // The stroke runs along y 450 from x 220 to 980, covering the bar (x 300 to 900, y 430 to
        // 470) with a margin on each side, at the brush size just set.
        stroke(mosaic, 1200, 900, new float[]{220, 450, 980, 450});
        clean.findViewById(R.id.tv_sure).performClick();
        View save = clean.findViewById(R.id.iv_save);
        // The save button turns visible once the repair has finished, which is what the test waits
        // for.
        assertTrue(AppTestSupport.waitFor(() -> save.getVisibility() == View.VISIBLE, 30));

        // The mark under the stroke is filled from the white around it; the rest is kept.
        Bitmap shown = mosaic.getMosaicBitmap();
        // (600, 450) is the bar's middle and (260, 450) lies under the stroke left of the bar;
        // both must come out white, while (600, 100) in the blue band, away from the stroke, stays
        // exactly blue.
        assertTrue(isWhite(shown.getPixel(600, 450)) && isWhite(shown.getPixel(260, 450)));
        assertEquals(Color.BLUE, shown.getPixel(600, 100));

        View compare = clean.findViewById(R.id.iv_db);
        // While the compare button is held the unrepaired picture shows, with the bar still black;
        // releasing it brings the repair back.
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(Color.BLACK, mosaic.getMosaicBitmap().getPixel(600, 450));
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        assertTrue(isWhite(mosaic.getMosaicBitmap().getPixel(600, 450)));

        save.performClick();
        // Saving starts ImageRemoveResultActivity with the saved file's Uri under "imageData", and
        // the file on disk holds the repaired pixels.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(clean).peekNextStartedActivity() != null, 20));
        Intent next = shadowOf(clean).getNextStartedActivity();
        assertEquals(ImageRemoveResultActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(Uri.parse(next.getStringExtra("imageData")).getPath());
        assertTrue(saved.isFile());
        assertTrue(isWhite(BitmapFactory.decodeFile(saved.getPath()).getPixel(600, 450)));

        // The result screen is built from the very intent the removal screen started.
        ImageRemoveResultActivity result = Robolectric.buildActivity(ImageRemoveResultActivity.class, next)
                .setup().get();
        ImageView shownResult = result.findViewById(R.id.img_loader);
        assertTrue(AppTestSupport.waitFor(() -> shownResult.getDrawable() != null, 10));
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The screen's first gallery row (Robolectric numbers a resolver's inserts from 1).
        shadowOf(result.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        result.findViewById(R.id.save_submit).performClick();
        // The gallery row is placed under DCIM/ through the relative path column.
        assertEquals("DCIM/", shadowOf(result.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap inGallery = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
        assertNotNull("nothing written to the gallery", inGallery);
        // A width of 1200 shows the picture was written at full size, not at the size it was shown
        // in the view.
        assertEquals(1200, inGallery.getWidth());
        assertTrue(isWhite(inGallery.getPixel(600, 450)));
        // Here the band is checked by colour ranges rather than the exact blue checked on screen.
        assertTrue(Color.blue(inGallery.getPixel(600, 100)) > 200 && Color.red(inGallery.getPixel(600, 100)) < 60);
        // The screen's requests (the user's token, the photo, the answers) are kept out of the log.
        assertTrue(ShadowLog.getLogsForTag("OkHttp").isEmpty());
    }

    @Test
    public void curvedStrokeRepairsOnlyWhatIsPainted() throws Exception {
        CleanSyActivity clean = paintableScreen();
        DrawMosaicView mosaic = clean.findViewById(R.id.mosaic);

        // A C around the left part of the mark, not touching it.
        stroke(mosaic, 1200, 900, new float[]{700, 300, 250, 300, 200, 450, 250, 600, 700, 600});
        clean.findViewById(R.id.tv_sure).performClick();
        View save = clean.findViewById(R.id.iv_save);
        assertTrue(AppTestSupport.waitFor(() -> save.getVisibility() == View.VISIBLE, 30));
        // (500, 450) is on the bar inside the enclosed area; it staying black shows the enclosed
        // area is not filled in.
        assertEquals(Color.BLACK, mosaic.getMosaicBitmap().getPixel(500, 450));
    }

    @Test
    public void confirmAfterUndoingTheStrokeAsksToPaintFirst() throws Exception {
        CleanSyActivity clean = paintableScreen();
        DrawMosaicView mosaic = clean.findViewById(R.id.mosaic);
        stroke(mosaic, 1200, 900, new float[]{220, 450, 980, 450});
        // iv_left undoes the one stroke, so nothing is left painted when confirm is tapped.
        clean.findViewById(R.id.iv_left).performClick();
        clean.findViewById(R.id.tv_sure).performClick();
        // A condition that never holds makes this wait serve as a pause, giving the screen time to
        // show its message.
        AppTestSupport.waitFor(() -> false, 2);
        // The prompt is found by its text anywhere under the content view, not by id.
        assertTrue(shows(clean.findViewById(android.R.id.content), "请先涂抹图片需要处理的地方~"));
        // No repair ran, so save stays hidden.
        assertEquals(View.GONE, clean.findViewById(R.id.iv_save).getVisibility());
    }

    @Test
    public void confirmWithNothingPaintedAsksToPaintFirst() throws Exception {
        // Like paintableScreen, but without waiting for layout and without any stroke.
        AppTestSupport.paid();
        File photo = markedPhoto();
        CleanSyActivity clean = Robolectric.buildActivity(CleanSyActivity.class,
                pick(photo.getAbsolutePath(), photo.length())).setup().get();
        clean.findViewById(R.id.tv_sure).performClick();
        AppTestSupport.waitFor(() -> false, 2);
        assertTrue(shows(clean.findViewById(android.R.id.content), "请先涂抹图片需要处理的地方~"));
        assertEquals(View.GONE, clean.findViewById(R.id.iv_save).getVisibility());
    }

    @Test
    public void pictureOverFiveMegabytesIsRefused() throws Exception {
        File photo = markedPhoto();
        // The reported size of 6,000,000 bytes is above the limit in the message while the real
        // file is smaller, so the refusal goes by the size the picker reports.
        ShowActivity show = pickThroughShow(photo.getAbsolutePath(), 6_000_000L);
        assertTrue(shows(show.findViewById(android.R.id.content), "请选择小于5M以下大小的图片文件"));
        assertNull(shadowOf(show).getNextStartedActivity());
    }

    @Test
    public void pickerAsksForTheStorageItLacksAndHearsTheGrant() {
        // The camera is held, storage is not.
        shadowOf(AppTestSupport.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
        openPicker(show.findViewById(R.id.tv_choose_pic));
        // The intent ShowActivity started is used to build the picker screen itself.
        PictureSelectorSupporterActivity picker = Robolectric.buildActivity(PictureSelectorSupporterActivity.class,
                shadowOf(show).getNextStartedActivity()).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("the picker was told storage is held", ask != null && ask.isShowing());
        // The picker first shows a dialog; its positive button goes on to the permission request.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button posted, so the request has been made before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertNotNull("the picker did not ask", request);
        shadowOf(AppTestSupport.app()).grantPermissions(request.requestedPermissions);
        // The grant is given to the shadow app and the result handed to the picker's fragment by
        // hand; a new int array is all zeros, which equals PERMISSION_GRANTED for every permission
        // asked.
        int[] granted = new int[request.requestedPermissions.length];
        picker.getSupportFragmentManager().findFragmentByTag(PictureSelectorFragment.TAG)
                .onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // The picker goes on to list the gallery, which is empty here, and shows that it is.
        View empty = picker.findViewById(com.luck.picture.lib.R.id.tv_data_empty);
        assertTrue(AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5));
    }

    /** The removal screen of a paid user, on the marked photo, laid out and ready for a stroke. */
    private static CleanSyActivity paintableScreen() throws Exception {
        AppTestSupport.paid();
        File photo = markedPhoto();
        CleanSyActivity clean = Robolectric.buildActivity(CleanSyActivity.class,
                pick(photo.getAbsolutePath(), photo.length())).setup().get();
        DrawMosaicView mosaic = clean.findViewById(R.id.mosaic);
        // The view has width 0 until laid out, and stroke divides by the view's size, so strokes
        // sent before layout would land in the wrong place.
        assertTrue(AppTestSupport.waitFor(() -> mosaic.getWidth() > 0, 5));
        return clean;
    }

    /** The picker's hand-off: ShowActivity's tv_choose_pic, the picker answering with one picture; the intent it starts. */
    private static Intent pick(String path, long size) {
        // Each call builds a fresh ShowActivity and returns the intent it starts after the pick.
        Intent intent = shadowOf(pickThroughShow(path, size)).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CleanSyActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ShowActivity pickThroughShow(String path, long size) {
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
        openPicker(show.findViewById(R.id.tv_choose_pic));
        // Discarding the picker's intent leaves the intent started after the pick as the next one.
        shadowOf(show).getNextStartedActivity(); // the picker screen
        picked(path, path, size);
        AppTestSupport.waitFor(() -> false, 1);
        return show;
    }

    /** Taps the view that opens the picker (the clock starts near 0 here, which the picker's double-tap guard would take for a second tap). */
    static void openPicker(View button) {
        // -600,000 ms puts the last recorded tap ten minutes before time zero, so this tap is not
        // taken as a double tap.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -600_000L);
        button.performClick();
    }

    /** The picker answering the open request with one picture. */
    static void picked(String path, String realPath, long size) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setRealPath(realPath);
        media.setSize(size);
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The result goes to the listener the open request left in the selector config, as the
        // picker would deliver it on confirm.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }

    /**
     * A photo-sized picture (1200x900, a PNG of about 2 MB): noisy white with a blue band on top and
     * a black bar (the mark) across the middle.
     */
    private static File markedPhoto() throws Exception {
        int w = 1200;
        int h = 900;
        int[] pixels = new int[w * h];
        // The fixed seed 7 gives the same noise on every run, so pixel checks are repeatable.
        Random noise = new Random(7);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Rows above 170 are blue; rows 430 to 470 across columns 300 to 900 are the black
                // bar; every other pixel has channels from 210 to 255, above isWhite's 200.
                pixels[y * w + x] = y < 170 ? Color.BLUE
                        : y >= 430 && y <= 470 && x >= 300 && x <= 900 ? Color.BLACK
                        : Color.rgb(210 + noise.nextInt(46), 210 + noise.nextInt(46), 210 + noise.nextInt(46));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(AppTestSupport.app().getCacheDir(), "marked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the bar and band read back exactly; the quality 100 has no
            // effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** One finger stroke through picture points (x, y pairs) of a w x h picture fitted into the view. */
    static void stroke(View view, int w, int h, float[] points) {
        // The picture is fitted whole and centred: the smaller of the two ratios is the scale and
        // the leftover space is split evenly. For a 600x600 view, scale is 0.5, the picture is
        // 600x450, top is 75, so picture point (220, 450) becomes (110, 300).
        float scale = Math.min((float) view.getWidth() / w, (float) view.getHeight() / h);
        float left = (view.getWidth() - w * scale) / 2f;
        float top = (view.getHeight() - h * scale) / 2f;
        // Points come in x, y pairs and last is the index of the final pair; the first pair goes
        // down, the rest move, and the finger lifts again on the final point.
        int last = points.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(touch(action, left + points[2 * i] * scale, top + points[2 * i + 1] * scale));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, left + points[2 * last] * scale,
                top + points[2 * last + 1] * scale));
    }

    static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are the same moment; the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Whether a TextView under root shows the text. */
    public static boolean shows(View root, String text) {
        // contentEquals compares against the CharSequence the TextView holds; children are then
        // searched depth first until one matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isWhite(int pixel) {
        // Each channel must pass 200, so the noise (210 and up) and repairs close to white both
        // count as white.
        return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
    }
}
