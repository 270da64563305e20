package com.wellano.watermark.base;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

/**
 * Where downloads are kept, and making them known to the gallery.
 */
public class Utils {

    /**
     * The shared Movies folder, for downloaded videos. Ends with a separator, so a file name can
     * be appended directly.
     */
    public static String getPath(Context context) {
        return publicDir(Environment.DIRECTORY_MOVIES);
    }

    /**
     * The shared Music folder, for downloaded sound. Ends with a separator.
     */
    public static String getRootDirPath(Context context) {
        return publicDir(Environment.DIRECTORY_MUSIC);
    }

    /**
     * Has the media scanner index the file, so the gallery and players list it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    private static String publicDir(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
