// Stand-in for VideoProcessor's VideoUtil (com.hw.videoprocessor.VideoUtil), which no registry
// here serves: saves a finished video into the shared Movies folder, has the media scanner index
// it, and returns its file:// Uri string ("" on failure).
package com.hw.videoprocessor;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoUtil {

    public static String savaVideoToMediaStore(Context context, String videoPath, String displayName,
                                               String description, String mimeType) {
        try {
            File source = new File(videoPath);
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot > 0 ? name.substring(dot) : ".mp4";
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            // An earlier video of the same name is never overwritten: name, name(1), name(2)...
            File target = new File(dir, displayName + ext);
            for (int i = 1; target.exists(); i++) {
                target = new File(dir, displayName + "(" + i + ")" + ext);
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                VideoProcessor.copy(in, out);
            }
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
            return Uri.fromFile(target).toString();
        } catch (Exception e) {
            Log.e("VideoUtil", "save to Movies failed: " + videoPath, e);
            return "";
        }
    }
}
