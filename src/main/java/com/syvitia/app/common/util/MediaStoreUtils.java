package com.syvitia.app.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Makes saved files visible to the gallery and other media apps.
 */
public class MediaStoreUtils {

    /**
     * Adds the image file at path to the media store's images (and lets the media scanner read
     * its details). Returns the new entry, or null when it could not be added.
     */
    public static Uri addImageToMediaStore(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(path, "image/jpeg"));
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            uri = null;
        }
        scanFile(context, path);
        return uri;
    }

    /** Has the media scanner read the file at path. */
    static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                new String[]{path}, new String[]{getMimeType(path, null)}, null);
    }

    private static String getMimeType(String path, String defType) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = ext != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase()) : null;
        return type != null ? type : defType;
    }
}
