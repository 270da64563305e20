/*
 * Runs each local video job screen under Robolectric, from the handler a picker would start to the
 * copy left in public storage. picked builds a handler with the input path in its extras, the test
 * drives it by clicks or synthetic touches, nextScreen yields the intent for the result screen,
 * and that screen is built, saved from and its output probed for codec, bitrate, duration or
 * frames. setUp makes a fresh input video and measures it before every test. prepared stands in
 * for the preview player becoming ready, which the cut range and the duration label wait on.
 */
package com.wellano.watermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.blankj.utilcode.util.UriUtils;
import com.jaygoo.widget.RangeSeekBar;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.RechangeActivity;
import com.wellano.watermark.activity.VideoAddLogoHandlerActivity;
import com.wellano.watermark.activity.VideoCompressHandlerActivity;
import com.wellano.watermark.activity.VideoCompressResultActivity;
import com.wellano.watermark.activity.VideoCropHandlerActivity;
import com.wellano.watermark.activity.VideoCropResultActivity;
import com.wellano.watermark.activity.VideoPicHandlerActivity;
import com.wellano.watermark.activity.VideoPicResultActivity;
import com.wellano.watermark.activity.VideoRemoveLogoHandlerActivity;
import com.wellano.watermark.activity.VideoReversalHandlerActivity;
import com.wellano.watermark.activity.VideoReversalResultActivity;
import com.wellano.watermark.activity.VideoSoundHandlerActivity;
import com.wellano.watermark.activity.VideoSoundResultActivity;
import com.wellano.watermark.activity.VideoSpeedHandlerActivity;
import com.wellano.watermark.activity.VideoSpeedResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import localserver.LocalServer;

/** The local video jobs (J3-J5, J7-J9, U6-U7), from the picker's hand-off to the saved file. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Input file for the current test; every handler intent points at its absolute path.
     */
    private File video;
    /**
     * Measured length in seconds rather than the nominal 3, so output durations are compared with
     * what the file really holds.
     */
    private double seconds;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.started();
        video = AppTestSupport.video("input.mp4", 3);
        // Measured once here; (int) seconds also gives the whole-second end of the cut range and
        // the duration label.
        seconds = AppTestSupport.duration(video);
    }

    @Test
    public void soundExtractionSavesMp3() throws Exception {
        AppTestSupport.paid();
        VideoSoundHandlerActivity handler = picked(VideoSoundHandlerActivity.class);
        handler.findViewById(R.id.tv_save).performClick();
        // The returned intent carries the output Uri in "data" and its file name in "name".
        Intent shown = AppTestSupport.nextScreen(handler, VideoSoundResultActivity.class);
        Uri uri = shown.getParcelableExtra("data");
        // Robolectric's player only prepares sources it has been told about, so the result Uri is
        // registered with the input's length in milliseconds, e.g. 3.0 s becomes 3000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppTestSupport.app(), uri),
                new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 0));
        // A holder the create listener can fill from inside the lambda, giving the test the player
        // the result screen makes.
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(mp));
        VideoSoundResultActivity result = build(VideoSoundResultActivity.class, shown);
        assertTrue(player.get().isPlaying());
        assertEquals(uri, shadowOf(player.get()).getSourceUri());
        assertEquals(shown.getStringExtra("name"), ((TextView) result.findViewById(R.id.text_name)).getText().toString());

        // Saving copies into public Music under the intent's "name", which is how the file is
        // found below.
        result.findViewById(R.id.save_submit).performClick();
        assertTrue(shows(result, "保存成功"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                shown.getStringExtra("name"));
        assertEquals("mp3", AppTestSupport.probe(saved, "stream=codec_name"));
        // The wider 0.3 s tolerance leaves room for MP3 encoder padding at the ends.
        assertEquals(seconds, AppTestSupport.duration(saved), 0.3);
    }

    @Test
    public void cutSavesTheChosenRange() throws Exception {
        AppTestSupport.paid();
        VideoCropHandlerActivity handler = picked(VideoCropHandlerActivity.class);
        // Reports the preview as prepared so the range bar spans the real duration before it is
        // dragged.
        prepared(handler);
        // Drag the right thumb from the end to 2.3 s: the range becomes whole seconds 0..2.
        View bar = handler.findViewById(R.id.rangeSeekBar);
        // The drag math assumes a 10 dp inset inside the padding at each end of the track; density
        // turns dp into pixels.
        float density = handler.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + 10 * density;
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 20 * density;
        int end = (int) seconds;
        // With density 1, no padding and a 320 px bar, left is 10 and width 300, so the thumb goes
        // down at 310 and lifts at 10 + 300 * 2.3 / 3 = 240.
        touch(bar, left + width, left + width * 2.3f / end);
        handler.findViewById(R.id.tv_save).performClick();

        File saved = savedVideo(AppTestSupport.nextScreen(handler, VideoCropResultActivity.class), VideoCropResultActivity.class);
        assertEquals(2.0, AppTestSupport.duration(saved), 0.2);
    }

    /** Prepared again, as when the app comes back, the cut keeps the chosen range; leaving ends the range check. */
    @Test
    public void cutRangeOutlivesAPrepareAndItsCheckEndsWithTheScreen() throws Exception {
        // The controller is kept so the lifecycle can later be driven to destroy; the intent is
        // borrowed from a separately built handler.
        ActivityController<VideoCropHandlerActivity> screen = Robolectric.buildActivity(VideoCropHandlerActivity.class,
                picked(VideoCropHandlerActivity.class).getIntent()).setup();
        prepared(screen.get());
        ((RangeSeekBar) screen.get().findViewById(R.id.rangeSeekBar)).setProgress(0, 2);
        // A second prepare, as after returning to the app; the 0..2 s range set just before must
        // survive it.
        prepared(screen.get());
        VideoView view = screen.get().findViewById(R.id.video_loader);
        // Seeking to 2.5 s, past the 2 s end; after about a second of idling the range check has
        // put playback back at 0.
        view.seekTo(2500);
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(0, view.getCurrentPosition());

        screen.pause().stop().destroy();
        // Any check still queued at destroy may run once, so it is drained before the seek it
        // could otherwise undo.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS); // the check already due
        view.seekTo(2500);
        // Three seconds with the position untouched shows no further check is scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(2500, view.getCurrentPosition());
    }

    @Test
    public void compressLowSavesLowerBitrate() throws Exception {
        AppTestSupport.paid();
        String path = video.getAbsolutePath();
        // Robolectric's retriever returns nothing unless told, so the real width, height and
        // bitrate are registered under the input's path for the compress screen to read.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                AppTestSupport.probe(video, "stream=width"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                AppTestSupport.probe(video, "stream=height"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                AppTestSupport.probe(video, "format=bit_rate"));
        VideoCompressHandlerActivity handler = picked(VideoCompressHandlerActivity.class);
        handler.findViewById(R.id.tv_low).performClick();
        handler.findViewById(R.id.tv_save).performClick();

        File saved = savedVideo(AppTestSupport.nextScreen(handler, VideoCompressResultActivity.class), VideoCompressResultActivity.class);
        long before = Long.parseLong(AppTestSupport.probe(video, "format=bit_rate"));
        long after = Long.parseLong(AppTestSupport.probe(saved, "format=bit_rate"));
        // Low quality must more than halve the bitrate: from 2,000,000 the output may be at most
        // 999,999; the message shows both numbers.
        assertTrue(after + " vs " + before, after < before / 2);
        assertEquals(seconds, AppTestSupport.duration(saved), 0.2);
    }

    @Test
    public void speedTwoHalvesTheDuration() throws Exception {
        AppTestSupport.paid();
        VideoSpeedHandlerActivity handler = picked(VideoSpeedHandlerActivity.class);
        VideoView preview = handler.findViewById(R.id.video_loader);
        // Kept so a change of preview source can signal that the sped-up preview is ready.
        String original = shadowOf(preview).getVideoURIString();
        // The bar runs 0.5..4; lifting the finger at 1.8 picks speed 2.
        View bar = handler.findViewById(R.id.speed_bar);
        // 0.5..4 spans 3.5 and 1.8 lies 1.3 above the minimum, so x sits 1.3 / 3.5 along the
        // track: 130 px past the padding on a 350 px track.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 1.3f / 3.5f;
        touch(bar, x, x);
        // Saving only once the preview has switched means the save works on the finished speed-2
        // result.
        assertTrue(AppTestSupport.waitFor(() -> !original.equals(shadowOf(preview).getVideoURIString()), 60));
        handler.findViewById(R.id.tv_save).performClick();

        File saved = savedVideo(AppTestSupport.nextScreen(handler, VideoSpeedResultActivity.class), VideoSpeedResultActivity.class);
        // Speed 2 halves the length, e.g. 3.0 s to 1.5 s.
        assertEquals(seconds / 2, AppTestSupport.duration(saved), 0.2);
    }

    @Test
    public void reverseStartsWithTheLastFrame() throws Exception {
        AppTestSupport.paid();
        VideoReversalHandlerActivity handler = picked(VideoReversalHandlerActivity.class);
        handler.findViewById(R.id.reverse_btn).performClick();

        File saved = savedVideo(AppTestSupport.nextScreen(handler, VideoReversalResultActivity.class), VideoReversalResultActivity.class);
        assertEquals(seconds, AppTestSupport.duration(saved), 0.2);
        byte[] first = frame(video, false);
        byte[] last = frame(video, true);
        byte[] reversedFirst = frame(saved, false);
        // Mean grey difference out of 255: the reversed start must match the original end, and
        // must clearly differ from the original start, so the check cannot pass on a still
        // picture.
        assertTrue(difference(reversedFirst, last) < 2);
        assertTrue(difference(reversedFirst, first) > 5);
    }

    @Test
    public void videoToPictureSavesJpeg() throws Exception {
        VideoPicHandlerActivity handler = picked(VideoPicHandlerActivity.class);
        // On this screen the same button id starts taking the picture.
        handler.findViewById(R.id.reverse_btn).performClick();
        Intent shown = AppTestSupport.nextScreen(handler, VideoPicResultActivity.class);
        VideoPicResultActivity result = build(VideoPicResultActivity.class, shown);
        ImageView image = result.findViewById(R.id.image_loader);
        // The picture loads asynchronously, so the test waits for a drawable before saving.
        assertTrue(AppTestSupport.waitFor(() -> image.getDrawable() != null, 10));

        result.findViewById(R.id.save_submit).performClick();
        assertTrue(shows(result, "保存成功"));
        // Saving copies the generated picture into public Pictures under its own file name.
        File made = UriUtils.uri2File(shown.getParcelableExtra("data"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), made.getName());
        // A JPEG still is reported with codec name mjpeg; ImageIO then confirms it decodes.
        assertEquals("mjpeg", AppTestSupport.probe(saved, "stream=codec_name"));
        assertNotNull(ImageIO.read(saved));
    }

    /** The save gates: no uses left sends the user to recharge; a use left saves and reports it. */
    @Test
    public void saveGateNeedsAUseLeftAndReportsIt() throws Exception {
        // Logged in without paid(), and the result screen is built directly from a copy of the
        // input, skipping any handler.
        AppTestSupport.loggedIn();
        File cut = new File(AppTestSupport.app().getCacheDir(), "movie/cut_video.mp4");
        cut.getParentFile().mkdirs();
        Files.copy(video.toPath(), cut.toPath());
        Intent shown = new Intent(AppTestSupport.app(), VideoCropResultActivity.class)
                .putExtra("data", Uri.fromFile(cut));
        // Computed up front so both halves check the same target.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), cut.getName());

        VideoCropResultActivity noneLeft = build(VideoCropResultActivity.class, shown);
        // Polls the private field until it reads 1, so the click below meets the loaded state
        // rather than the initial one.
        assertTrue(AppTestSupport.waitFor(() -> (int) ReflectionHelpers.getField(noneLeft, "fucId") == 1, 10));
        noneLeft.findViewById(R.id.save_submit).performClick();
        // With nothing left, the click starts the recharge screen and writes no file.
        assertEquals(RechangeActivity.class.getName(),
                shadowOf(noneLeft).getNextStartedActivity().getComponent().getClassName());
        assertFalse(saved.exists());

        // The card set on the local server gives the next screen an allNum of 2, the value waited
        // for below.
        LocalServer.setCard(3, 1);
        // Taken before saving so exactly one reported use can be detected.
        int used = LocalServer.useCount();
        VideoCropResultActivity oneLeft = build(VideoCropResultActivity.class, shown);
        assertTrue(AppTestSupport.waitFor(() -> (int) ReflectionHelpers.getField(oneLeft, "allNum") == 2, 10));
        oneLeft.findViewById(R.id.save_submit).performClick();
        assertTrue(shows(oneLeft, "保存成功"));
        assertTrue(saved.isFile());
        // The use is reported asynchronously, hence the wait for used + 1.
        assertTrue(AppTestSupport.waitFor(() -> LocalServer.useCount() == used + 1, 10));
    }

    /** Nothing starts these yet; started with the picker's extras they preview the video. */
    @Test
    public void logoScreensPreviewTheVideo() throws Exception {
        for (Class<? extends Activity> screen : List.of(
                VideoAddLogoHandlerActivity.class, VideoRemoveLogoHandlerActivity.class)) {
            Activity activity = picked(screen);
            VideoView preview = activity.findViewById(R.id.video_loader);
            // The preview takes the path string from "data" as it is.
            assertEquals(video.getAbsolutePath(), shadowOf(preview).getVideoURIString());
            assertTrue(preview.isPlaying());
            prepared(activity);
            // The label pads to "00:00:0" plus whole seconds, so this holds only below 10 s, e.g.
            // 3.02 s shows 00:00:03.
            assertEquals("00:00:0" + (int) seconds, ((TextView) activity.findViewById(R.id.tv_duration)).getText().toString());
        }
    }

    // ---- helpers ----

    /** Starts a handler screen the way MainActivity.videoHandler does, with a file path for both. */
    private <T extends Activity> T picked(Class<T> handler) {
        Intent intent = new Intent(AppTestSupport.app(), handler);
        intent.putExtra("data", video.getAbsolutePath());
        intent.putExtra("realPath", video.getAbsolutePath());
        // All handler screens get these same three extras.
        intent.putExtra("type", "1");
        return build(handler, intent);
    }

    private static <T extends Activity> T build(Class<T> screen, Intent intent) {
        // setup drives the screen through create, start and resume and makes it visible, so views
        // are laid out before tests touch them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a video result screen, checks it plays the processed file, saves, and returns the saved copy. */
    private static File savedVideo(Intent shown, Class<? extends Activity> screen) {
        Uri uri = shown.getParcelableExtra("data");
        Activity result = build(screen, shown);
        VideoView player = result.findViewById(R.id.video_loader);
        // The result screen must play exactly the file the handler produced.
        assertEquals(uri.toString(), shadowOf(player).getVideoURIString());
        result.findViewById(R.id.save_submit).performClick();
        assertTrue(shows(result, "保存成功"));
        // Saved copies land in public Movies under the processed file's name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                new File(uri.getPath()).getName());
        assertTrue(saved.isFile());
        return saved;
    }

    /** What the VideoView does once the player is ready, with the duration ffprobe reads. */
    private void prepared(Activity activity) throws Exception {
        // Registers the input path so the player below prepares with the measured length in
        // milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(video.getAbsolutePath());
        mp.prepare();
        VideoView view = activity.findViewById(R.id.video_loader);
        // Invokes the listener the activity put on its VideoView directly, handing it a player
        // that reports that length.
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
    }

    /** A finger put down at x and lifted at toX. */
    private static void touch(View view, float x, float toX) {
        // A zero width means no layout yet, and the coordinates would hit nothing.
        assertTrue(view.getWidth() > 0);
        // All three events share down time t, with move at +50 ms and up at +100 ms, so the view
        // sees one ordered gesture.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Whether a view on the screen (layout, prompt or popup) shows the text. */
    private static boolean shows(Activity activity, String text) {
        // Only the activity's content tree is searched.
        return contains(activity.findViewById(android.R.id.content), text);
    }

    private static boolean contains(View view, String text) {
        // contentEquals demands the whole text, not a part of it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Depth-first, stopping at the first match.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first or last frame, shrunk to 32x24 grey. */
    private static byte[] frame(File file, boolean last) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error"));
        if (last) {
            // Starts reading 0.2 s before the end, so the output holds only the final frames.
            cmd.addAll(List.of("-sseof", "-0.2"));
        }
        // Each frame comes out as 32 * 24 = 768 one-byte grey pixels on standard output.
        cmd.addAll(List.of("-i", file.getAbsolutePath(), "-vf", "scale=32:24,format=gray", "-f", "rawvideo", "-"));
        Process process = new ProcessBuilder(cmd).start();
        // Standard output is drained before waiting, so a full pipe cannot stall ffmpeg.
        byte[] all = process.getInputStream().readAllBytes();
        process.waitFor();
        int size = 32 * 24;
        assertTrue(all.length >= size);
        // The last 768 bytes are the final frame; otherwise the first 768 are the opening one.
        int from = last ? all.length - size : 0;
        return Arrays.copyOfRange(all, from, from + size);
    }

    /**
     * Mean absolute per-pixel difference on 0..255: pixels all 3 apart give 3.0; both arrays come
     * from frame and have equal length.
     */
    private static double difference(byte[] a, byte[] b) {
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF));
        }
        return (double) sum / a.length;
    }
}
