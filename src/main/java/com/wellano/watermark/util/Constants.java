package com.wellano.watermark.util;

import android.os.Environment;

import java.io.File;

/**
 * Shared constants.
 */
public class Constants {

    /**
     * The app's folder for edited pictures, at the top of shared storage. Ends with a separator,
     * so a file name can be appended directly; its parent always exists, so mkdir() makes it.
     */
    public static String filePath = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "watermark" + File.separator;
}
