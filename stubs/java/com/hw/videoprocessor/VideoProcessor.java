// Stand-in for VideoProcessor (com.hw.videoprocessor.VideoProcessor), which no registry here
// serves: cut, re-encode at a bitrate, change speed and reverse a video by running Debian's
// ffmpeg (/usr/bin/ffmpeg). Every call blocks until the output file is written and throws when
// ffmpeg fails. Inputs may be file paths, file:// Uris or content:// Uris (copied to the cache).
package com.hw.videoprocessor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hw.videoprocessor.util.CL;
import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoProcessor {

    // H.264 needs even sizes.
    private static final String EVEN_SIZE = "scale=trunc(iw/2)*2:trunc(ih/2)*2";

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static void cutVideo(Context context, Uri input, String output, int startTimeMs, int endTimeMs)
            throws Exception {
        if (endTimeMs <= startTimeMs) {
            throw new IllegalArgumentException("end " + endTimeMs + " ms is not after start " + startTimeMs + " ms");
        }
        List<String> cmd = new ArrayList<>();
        cmd.addAll(Arrays.asList("-ss", seconds(startTimeMs), "-i", localPath(context, input),
                "-t", seconds(endTimeMs - startTimeMs), "-map", "0:v:0", "-map", "0:a?", "-vf", EVEN_SIZE));
        cmd.addAll(encoders());
        cmd.add(output);
        ffmpeg(cmd, output);
    }

    public static void reverseVideo(Context context, MediaSource input, String output, boolean reverseAudio,
                                    VideoProgressListener listener) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.addAll(Arrays.asList("-i", input.path(), "-map", "0:v:0", "-map", "0:a?",
                "-vf", "reverse," + EVEN_SIZE));
        if (reverseAudio) {
            cmd.addAll(Arrays.asList("-af", "areverse"));
        }
        cmd.addAll(encoders());
        cmd.add(output);
        ffmpeg(cmd, output);
        if (listener != null) {
            // Progress is reported once, as 1.0 after ffmpeg has finished, unlike the library,
            // which calls the listener repeatedly while it processes.
            listener.onProgress(1f);
        }
    }

    public static class MediaSource {
        private final Context context;
        private final Uri uri;

        public MediaSource(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        String path() throws IOException {
            return localPath(context, uri);
        }
    }

    public static class Processor {
        private final Context context;
        private MediaSource input;
        private String output;
        private Integer bitrate;
        private float speed = 1f;
        private boolean changeAudioSpeed = true;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(Uri input) {
            this.input = new MediaSource(context, input);
            return this;
        }

        public Processor input(MediaSource input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        /** Video bitrate in bits per second. */
        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor speed(float speed) {
            this.speed = speed;
            return this;
        }

        public Processor changeAudioSpeed(boolean changeAudioSpeed) {
            this.changeAudioSpeed = changeAudioSpeed;
            return this;
        }

        public void process() throws Exception {
            if (input == null || output == null) {
                throw new IllegalStateException("input and output are required");
            }
            if (speed <= 0f) {
                throw new IllegalArgumentException("speed " + speed);
            }
            List<String> cmd = new ArrayList<>();
            cmd.addAll(Arrays.asList("-i", input.path(), "-map", "0:v:0", "-map", "0:a?"));
            String video = EVEN_SIZE;
            if (speed != 1f) {
                video = "setpts=PTS/" + speed + "," + video;
                if (changeAudioSpeed) {
                    cmd.addAll(Arrays.asList("-af", atempo(speed)));
                }
            }
            cmd.addAll(Arrays.asList("-vf", video));
            cmd.addAll(encoders());
            if (bitrate != null && bitrate > 0) {
                cmd.addAll(Arrays.asList("-b:v", String.valueOf(bitrate)));
            }
            cmd.add(output);
            ffmpeg(cmd, output);
        }
    }

    /** atempo takes 0.5..2 per stage in older ffmpeg, so larger changes are chained. */
    private static String atempo(float speed) {
        StringBuilder sb = new StringBuilder();
        double left = speed;
        while (left > 2.0) {
            sb.append("atempo=2.0,");
            left /= 2.0;
        }
        while (left < 0.5) {
            sb.append("atempo=0.5,");
            left /= 0.5;
        }
        return sb.append("atempo=").append(left).toString();
    }

    private static List<String> encoders() {
        return Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-movflags", "+faststart");
    }

    private static String seconds(long ms) {
        return String.format(java.util.Locale.US, "%.3f", ms / 1000.0);
    }

    static String binary(String name) {
        File debian = new File("/usr/bin", name);
        return debian.canExecute() ? debian.getPath() : name;
    }

    /** Runs ffmpeg with the given arguments; throws unless it ends with 0 and wrote output. */
    static void ffmpeg(List<String> args, String output) throws IOException, InterruptedException {
        File out = new File(output);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        List<String> cmd = new ArrayList<>(Arrays.asList(binary("ffmpeg"), "-hide_banner", "-nostdin", "-y"));
        cmd.addAll(args);
        CL.i("VideoProcessor", String.join(" ", cmd));
        // The work runs in an external ffmpeg process with its error output merged into the
        // captured log, unlike the library, which encodes on the device with Android's MediaCodec.
        // If no ffmpeg can be started, start throws IOException.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        copy(process.getInputStream(), log);
        int code = process.waitFor();
        if (code != 0 || !out.isFile() || out.length() == 0) {
            String text = log.toString("UTF-8");
            throw new IOException("ffmpeg exit " + code + ": " + text.substring(Math.max(0, text.length() - 2000)));
        }
    }

    /** A file system path for the Uri: its path for files, a cache copy for content Uris. */
    static String localPath(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no input");
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(0);
                if (data != null && new File(data).canRead()) {
                    return data;
                }
            }
        } catch (Exception ignored) {
            // fall through to copying the stream
        }
        File copy = File.createTempFile("input", ".media", context.getCacheDir());
        copy.deleteOnExit();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            copy(in, out);
        }
        return copy.getPath();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
