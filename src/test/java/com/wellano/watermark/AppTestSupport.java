package com.wellano.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** Shared set-up for the Robolectric tests: the user's state, files made for a run, waiting. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Consent given and the start-up done, as after StartActivity; storage, camera and microphone granted. */
    public static void started() {
        // SPUtils keeps its store in a static field that outlives each test's application.
        SPUtils.getInstance().clear(true);
        SPUtils.getInstance().put("ysxy", "1");
        SPUtils.getInstance().put("app.pay.switch", "0");
        App.initConfig();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LocalServer.start();
        LocalServer.setCard(3, 3);
    }

    public static void loggedIn() {
        SPUtils.getInstance().put("login_token", "token-test");
    }

    /** Test-only: the user made paid, so a save gate lets the job through. */
    public static void paid() {
        loggedIn();
        SPUtils.getInstance().put("user_type", "1");
    }

    /** Runs the main looper and lets worker threads go on until the condition holds or time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long seconds) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The screen that from started next, checked to be expected; waits for worker threads that start it. */
    public static Intent nextScreen(Activity from, Class<?> expected) {
        assertTrue("no " + expected.getSimpleName(),
                waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 60));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A PNG with a red square on white. */
    public static File picture(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A few seconds of test video with a tone, made by ffmpeg's lavfi sources. */
    public static File video(String name, int seconds) throws IOException, InterruptedException {
        File file = new File(app().getCacheDir(), name);
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-b:v", "800k", "-c:a", "aac", "-shortest",
                file.getAbsolutePath()).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg could not make " + file);
        }
        return file;
    }

    /** Duration in seconds of a media file, read by ffprobe. */
    public static double duration(File file) throws IOException, InterruptedException {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** One field of ffprobe's format or stream entries, e.g. "format=bit_rate" or "stream=codec_name". */
    public static String probe(File file, String entry) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry,
                "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out.split("\\s+")[0];
    }
}
