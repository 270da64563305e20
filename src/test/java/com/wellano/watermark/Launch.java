/*
 * Drives the app through its screens in one Robolectric run and records each one. start() starts
 * the local server, builds the intent list from Screens.all() and launches the launcher screen. It
 * then accepts the consent dialog, follows the activity that consent starts, and launches every
 * remaining intent in order. Each activity goes through show(), which waits, gathers visible texts
 * with the recursive texts() walk, and draws the window (plus a dialog on a dimmed backdrop) into
 * a bitmap. It then prints the texts and writes a numbered PNG. The count field orders the file
 * names across calls, so screens are shown one after another.
 */
package com.wellano.watermark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellano.watermark.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The start (README): the launcher screen, consent as a new user gives it, then every screen the
 * app starts; prints each screen's texts and writes its picture to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    /**
     * Output folder, relative to the test's working directory; start() creates it before any
     * picture is written.
     */
    private final File dir = new File("target/screens");
    /**
     * Number of screens shown so far; show() pre-increments it, so the first file is numbered 01.
     */
    private int count;

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        LocalServer.start();
        dir.mkdirs();
        List<Intent> screens = Screens.all();
        // Index 0 is the launcher intent; setup() runs create, start and resume, so the consent
        // dialog is already up when it is fetched next.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, screens.get(0)).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        show(start, consent);
        consent.findViewById(R.id.tv_ys_agree).performClick();
        // Lets the app run, with a limit of 10, until the agreement click has made the start
        // screen launch its successor.
        AppTestSupport.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 10);
        Intent main = shadowOf(start).getNextStartedActivity();
        show(Robolectric.buildActivity((Class<Activity>) Class.forName(main.getComponent().getClassName()), main).setup().get(), null);
        // subList(2, size) skips index 0, already shown as the start screen, and index 1, the main
        // screen just reached through consent; the unchecked cast expects every listed class to be
        // an Activity.
        for (Intent intent : screens.subList(2, screens.size())) {
            show(Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get(), null);
        }
    }

    private void show(Activity activity, Dialog dialog) throws IOException {
        // A condition that is never true makes waitFor run the app for its whole limit of 1, so
        // pending work settles before the capture.
        AppTestSupport.waitFor(() -> false, 1);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        // Sized from the decor view's laid-out size; for a full-screen window under the configured
        // w360dp-h640dp-xhdpi qualifiers (density 2) that is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            texts(window, texts);
            // 0x80000000 is half-transparent black laid over the whole screen, so the dialog drawn
            // next stands out.
            canvas.drawColor(0x80000000);
            // Centres the dialog: a 600-pixel-wide dialog on a 720-pixel screen is moved (720 -
            // 600) / 2 = 60 pixels right, and likewise vertically.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // %02d pads the count to two digits so the files sort in show order, for example
        // 03-ShowActivity.
        String name = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View view, List<String> texts) {
        // isShown also checks every ancestor, so a hidden view ends the walk for its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so empty input fields still report what they ask
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                // Trimming and turning line breaks into spaces keeps each screen's texts on one
                // printed line.
                texts.add(shown.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
