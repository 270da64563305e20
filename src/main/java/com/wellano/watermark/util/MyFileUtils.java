package com.wellano.watermark.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Saving finished files where the user finds them: a copy in the shared Movies, Music or Pictures
 * folder, indexed by the media scanner.
 */
public class MyFileUtils {

    /**
     * Saves a result file by its kind: sound (.mp3, .m4a, .aac, .wav, ...) into Music, a picture
     * into Pictures, anything else into Movies. Throws when the file is missing or the copy fails.
     */
    public static void saveVideo(Context context, File file) throws IOException {
        save(context, file, folderFor(file));
    }

    /**
     * Saves a picture into Pictures. Throws when the file is missing or the copy fails.
     */
    public static void saveImage(Context context, File file) throws IOException {
        save(context, file, Environment.DIRECTORY_PICTURES);
    }

    private static String folderFor(File file) {
        String name = file == null ? "" : file.getName().toLowerCase(Locale.ROOT);
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "mp3":
            case "m4a":
            case "aac":
            case "wav":
            case "ogg":
            case "flac":
            case "amr":
                return Environment.DIRECTORY_MUSIC;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                return Environment.DIRECTORY_PICTURES;
            default:
                return Environment.DIRECTORY_MOVIES;
        }
    }

    private static void save(Context context, File file, String folder) throws IOException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("No file to save: " + file);
        }
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        File target = new File(dir, file.getName());
        // A file already in its shared folder is only indexed.
        if (!target.getCanonicalPath().equals(file.getCanonicalPath())) {
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{target.getAbsolutePath()}, null, null);
    }
}
