/*
 * Loads a whole file into memory: chunks are copied into a growing buffer, and both streams close
 * on return or on error.
 */
package com.wellano.watermark.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading files.
 */
public class MzFileUtil {

    /**
     * The whole file's bytes. Throws when the file cannot be read.
     */
    public static byte[] readFileByBytes(String path) throws IOException {
        try (InputStream in = new FileInputStream(path);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the count just read is written, so a short final chunk adds no stale buffer
                // bytes.
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
