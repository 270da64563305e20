/*
 * Drives the two short-video link screens end to end. A JDK HttpServer on a free loopback port
 * serves share pages and the media they name. Each handler is given a link and submitted, and the
 * intent it starts is opened as a result screen that plays, then saves, the media. The video
 * handler must pick the video tag and the sound handler the audio tag, and both must refuse empty
 * input, links not starting with http, and pages with nothing to play. Texts on screen are found
 * by a recursive prefix search.
 */
package com.wellano.watermark.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.activity.ShortVideoHandlerActivity;
import com.wellano.watermark.activity.ShortVideoResultActivity;
import com.wellano.watermark.activity.ShortVideoSoundHandlerActivity;
import com.wellano.watermark.activity.ShortVideoSoundResultActivity;
import com.wellano.watermark.base.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Short-video links (U1, U2): a share page served here, parsed by the server stand-in, played, downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    private HttpServer site;
    private String base;
    /**
     * Bytes of the generated video and of the MP3 cut from it. The server sends these, and the
     * saved files must equal them byte for byte.
     */
    private byte[] clip;
    private byte[] tone;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.started();
        // A video of length 3 is made first. ffmpeg, which must be on the PATH, then writes its
        // audio track as MP3 beside it: -y overwrites, -vn drops the picture, and a nonzero exit
        // fails setUp.
        File video = AppTestSupport.video("clip.mp4", 3);
        File mp3 = new File(video.getParent(), "tone.mp3");
        Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", video.getAbsolutePath(),
                "-vn", "-c:a", "libmp3lame", mp3.getAbsolutePath()).inheritIO().start();
        assertEquals(0, process.waitFor());
        clip = Files.readAllBytes(video.toPath());
        tone = Files.readAllBytes(mp3.toPath());

        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on "/" routes by path, so a single handler serves both pages and media. Any
        // other path gets a 404 with no body, since length -1 means none.
        site.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String type = "text/html; charset=utf-8";
            byte[] body;
            if (path.startsWith("/share/")) {
                // The sound named before the video: each job must get its own file.
                body = page("<audio src=\"/media/tone.mp3\"></audio><video src=\"/media/clip.mp4\" controls></video>");
            } else if (path.startsWith("/clip/")) {
                // This page names only a video, which the sound handler must treat as a failure.
                body = page("<video src=\"/media/clip.mp4\" controls></video>");
            } else if (path.startsWith("/text/")) {
                // Nothing playable is named here; the refusal checks use this page.
                body = page("<p>nothing to play</p>");
            } else if (path.equals("/media/clip.mp4")) {
                type = "video/mp4";
                body = clip;
            } else if (path.equals("/media/tone.mp3")) {
                type = "audio/mpeg";
                body = tone;
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // Headers must be set before sendResponseHeaders. try-with-resources closes the body
            // stream, which ends the exchange.
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        site.start();
        base = "http://127.0.0.1:" + site.getAddress().getPort();
    }

    @After
    public void tearDown() {
        site.stop(0);
    }

    @Test
    public void videoLinkIsPlayedAndDownloaded() throws Exception {
        // With a null intent, build makes a plain one for the class with no extras.
        ShortVideoHandlerActivity handler = build(ShortVideoHandlerActivity.class, null);
        submit(handler, base + "/share/7Xk2");
        // nextScreen gives the intent the handler started for the result class. Its data extra
        // must be the absolute media URL.
        Intent shown = AppTestSupport.nextScreen(handler, ShortVideoResultActivity.class);
        String media = base + "/media/clip.mp4";
        assertEquals(media, shown.getStringExtra("data"));

        ShortVideoResultActivity result = build(ShortVideoResultActivity.class, shown);
        VideoView player = result.findViewById(R.id.video_loader);
        // The remote URL is set as the VideoView's path directly, and playback starts when the
        // screen opens.
        assertEquals(media, shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());
        result.findViewById(R.id.save_submit).performClick();
        // The download runs in the background, and the popup that reports its end holds the saved
        // path.
        File saved = savedPath(result);
        // Utils.getPath ends with a separator, so the parent directory plus a separator must equal
        // it.
        assertEquals(Utils.getPath(result), saved.getParent() + File.separator);
        assertTrue(saved.getName().endsWith(".mp4"));
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
        // Robolectric's shadow records every path given to the media scanner, and the saved file
        // must be among them.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void audioLinkIsPlayedAndDownloaded() throws Exception {
        ShortVideoSoundHandlerActivity handler = build(ShortVideoSoundHandlerActivity.class, null);
        // This page names only a video. The failure prompt must appear within 20 and no screen may
        // start, since peek leaves the started-intent queue unchanged for the later nextScreen.
        submit(handler, base + "/clip/7Xk2"); // a video with no sound of its own named
        assertTrue(AppTestSupport.waitFor(() -> text(handler, "处理失败") != null, 20));
        assertNull(shadowOf(handler).peekNextStartedActivity());
        // The same handler is reused after the failure, so it must accept a second submit.
        submit(handler, base + "/share/7Xk2");
        Intent shown = AppTestSupport.nextScreen(handler, ShortVideoSoundResultActivity.class);
        String media = base + "/media/tone.mp3";
        assertEquals(media, shown.getStringExtra("data"));

        ShortVideoSoundResultActivity result = build(ShortVideoSoundResultActivity.class, shown);
        // The name shown is the last path segment of the media URL.
        assertEquals("tone.mp3", ((TextView) result.findViewById(R.id.text_name)).getText().toString());
        VideoView player = result.findViewById(R.id.video_loader);
        assertEquals(media, shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());
        result.findViewById(R.id.save_submit).performClick();
        File saved = savedPath(result);
        // The sound keeps its own file name under the root directory, whereas the video is only
        // checked for an .mp4 suffix under Utils.getPath.
        assertEquals(new File(Utils.getRootDirPath(result), "tone.mp3"), saved);
        assertArrayEquals(tone, Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    /** Empty input, a link not starting with http, and a page with nothing to play are refused. */
    @Test
    public void badLinksAreRefused() {
        // The same three inputs run on both handlers, each one freshly built.
        for (Class<? extends Activity> screen : List.of(ShortVideoHandlerActivity.class, ShortVideoSoundHandlerActivity.class)) {
            Activity handler = build(screen, null);
            submit(handler, "");
            // The first two refusals are checked at once, so they must be decided without a
            // network request. The page check waits up to 20.
            assertNotNull(text(handler, "视频分享地址"));
            submit(handler, "www.example.com/share/7Xk2");
            assertNotNull(text(handler, "请填写正确地址"));
            submit(handler, base + "/text/7Xk2");
            assertTrue(AppTestSupport.waitFor(() -> text(handler, "请检查地址是否填写正确") != null, 20));
            assertNull(shadowOf(handler).peekNextStartedActivity());
        }
    }

    // ---- helpers ----

    private static byte[] page(String body) {
        return ("<!DOCTYPE html><html><head><title>share</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static <T extends Activity> T build(Class<T> screen, Intent intent) {
        if (intent == null) {
            intent = new Intent(AppTestSupport.app(), screen);
        }
        // setup runs the full lifecycle, through visible, before the activity is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void submit(Activity handler, String link) {
        ((TextView) handler.findViewById(R.id.request_url)).setText(link);
        // Both handlers use the same two views, request_url for the link and save_submit to send
        // it.
        handler.findViewById(R.id.save_submit).performClick();
    }

    /** The file named by the "saved" popup once the download is done. */
    private static File savedPath(Activity result) {
        String prefix = "存放路径：";
        assertTrue(AppTestSupport.waitFor(() -> text(result, prefix) != null, 20));
        // The text after the prefix is taken as the full path of the saved file.
        return new File(text(result, prefix).substring(prefix.length()));
    }

    /** The text of a view on the screen (layout, prompt or popup) that starts with prefix, or null. */
    private static String text(Activity activity, String prefix) {
        // The search starts at android.R.id.content, the root that holds the activity's layout.
        return find(activity.findViewById(android.R.id.content), prefix);
    }

    /**
     * Depth-first, it returns the first TextView in child order whose text starts with prefix.
     * Matching on a prefix also finds texts that have a path or detail appended.
     */
    private static String find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String found = find(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
