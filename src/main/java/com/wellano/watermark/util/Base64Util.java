package com.wellano.watermark.util;

import android.util.Base64;

/**
 * Base64 text of bytes.
 */
public class Base64Util {

    /**
     * Plain Base64 on one line: no line breaks and no "data:" prefix.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
