package com.wellano.watermark.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving a finished picture into the gallery.
 */
public class SaveFileUtil {

    /**
     * Writes the picture as JPEG into the shared Pictures folder, has the media scanner index it,
     * and returns its file:// Uri (which Glide and UriUtils read). Should the shared folder refuse
     * the write, the picture goes to the app's own files folder instead, so a written picture
     * always has a Uri. With no picture nothing is written and the Uri is Uri.EMPTY.
     */
    public static Uri saveImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return Uri.EMPTY;
        }
        String name = System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        if (!write(bitmap, file)) {
            file = new File(context.getFilesDir(), name);
            if (!write(bitmap, file)) {
                return Uri.EMPTY;
            }
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return Uri.fromFile(file);
    }

    private static boolean write(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
