package com.wellano.watermark.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reading and writing pictures.
 */
public class BitmapUtils {

    /**
     * The picture in a file, or null when the file is missing or no picture.
     */
    public static Bitmap getBitmapFromFilePath(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the picture as JPEG to Constants.filePath + fileName + ".jpg", replacing a file of
     * that name. False when there is no picture or the write fails.
     */
    public static boolean saveBitmap2file(Bitmap bmp, String fileName) {
        if (bmp == null) {
            return false;
        }
        File dir = new File(Constants.filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
