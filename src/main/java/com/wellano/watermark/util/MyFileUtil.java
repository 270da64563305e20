package com.wellano.watermark.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths behind Uris.
 */
public class MyFileUtil {

    /**
     * The file path a Uri stands for: the path of a file:// Uri, or the data column of a
     * content:// row. Null when it cannot be told.
     */
    public static String getPathByUri4kitkat(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String column = MediaStore.MediaColumns.DATA;
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(column));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
