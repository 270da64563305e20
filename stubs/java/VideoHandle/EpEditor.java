// Stand-in for EpMedia's EpEditor (VideoHandle.EpEditor), which no registry here serves: extracts
// a video's sound as MP3 and takes pictures from a video by running Debian's ffmpeg
// (/usr/bin/ffmpeg) on a worker thread. Each call returns at once; the listener hears from that
// worker thread (not the main thread).
package VideoHandle;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {

    public enum Format {
        MP3
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /** Writes the sound track of videoin to out as MP3. */
    public static void demuxer(String videoin, String out, Format format, OnEditorListener listener) {
        exec(Arrays.asList("-i", videoin, "-vn", "-map", "0:a:0", "-c:a", "libmp3lame", "-q:a", "2",
                "-f", "mp3", out), out, listener);
    }

    /**
     * Writes pictures of videoin to out, rate pictures per second, each fitted into w x h (kept
     * as is when w or h is not positive). A %d pattern in out gets every picture; a plain file
     * name gets the first one.
     */
    public static void video2pic(String videoin, String out, int w, int h, float rate, OnEditorListener listener) {
        String filter = "fps=" + rate;
        if (w > 0 && h > 0) {
            filter += ",scale=" + w + ":" + h + ":force_original_aspect_ratio=decrease";
        }
        List<String> args = new ArrayList<>(Arrays.asList("-i", videoin, "-an", "-vf", filter, "-q:v", "2"));
        if (!out.contains("%")) {
            args.addAll(Arrays.asList("-frames:v", "1", "-update", "1"));
        }
        args.addAll(Arrays.asList("-f", "image2", out));
        exec(args, out.contains("%") ? null : out, listener);
    }

    private static void exec(List<String> args, String output, OnEditorListener listener) {
        new Thread(() -> {
            boolean ok;
            try {
                ok = run(args, listener);
                ok = ok && (output == null || new File(output).length() > 0);
            } catch (Exception e) {
                Log.e("EpEditor", "ffmpeg failed", e);
                ok = false;
            }
            if (ok) {
                listener.onProgress(1f);
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }, "EpEditor").start();
    }

    private static boolean run(List<String> args, OnEditorListener listener) throws Exception {
        File debian = new File("/usr/bin/ffmpeg");
        List<String> cmd = new ArrayList<>(Arrays.asList(debian.canExecute() ? debian.getPath() : "ffmpeg",
                "-hide_banner", "-nostdin", "-nostats", "-y", "-progress", "pipe:1"));
        cmd.addAll(args);
        File out = new File(args.get(args.size() - 1));
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        double durationUs = 0;
        StringBuilder tail = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = DURATION.matcher(line);
                if (durationUs == 0 && m.find()) {
                    durationUs = (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                            + Double.parseDouble(m.group(3))) * 1e6;
                } else if (line.startsWith("out_time_us=") && durationUs > 0) {
                    try {
                        double done = Double.parseDouble(line.substring("out_time_us=".length()));
                        listener.onProgress((float) Math.max(0, Math.min(1, done / durationUs)));
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                } else if (!line.contains("=")) {
                    tail.append(line).append('\n');
                }
            }
        }
        int code = process.waitFor();
        if (code != 0) {
            Log.e("EpEditor", "ffmpeg exit " + code + ": " + tail.substring(Math.max(0, tail.length() - 2000)));
        }
        return code == 0;
    }
}
