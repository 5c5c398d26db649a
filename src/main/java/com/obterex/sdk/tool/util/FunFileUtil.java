/*
 * Copies an image file into the shared Pictures collection through MediaStore: before Android Q
 * with insertImage, from Q on by inserting a row, streaming the bytes into it and removing the row
 * again when the copy fails.
 */
package com.obterex.sdk.tool.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.obterex.sdk.tool.log.FunLog;

import java.io.File;
import java.io.FileInputStream;

public final class FunFileUtil {

    private FunFileUtil() { }

    /**
     * Copies the picture into the system album (Pictures).
     * @return false when the file is missing or the copy failed
     */
    public static boolean saveImageToSystemAlbum(Context context, File file) {
        if (file == null || !file.isFile()) {
            FunLog.w("[FunFileUtil|saveImageToSystemAlbum] no such file: " + file);
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Before API 29 insertImage copies the file itself; a null result means nothing
                // was stored.
                return MediaStore.Images.Media.insertImage(resolver, file.getAbsolutePath(), file.getName(), null) != null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // The MIME type comes from the extension only: photo.PNG gives image/png, while
            // shot.jpg or any other name gives image/jpeg.
            values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // No row was created when insert returns null, so there is nothing to clean up.
            if (uri == null) {
                return false;
            }
            boolean saved = false;
            try (FileInputStream in = new FileInputStream(file)) {
                // When openOutputStream returns null, copyStreamToFile returns false and the row
                // is removed below.
                saved = FPIOUtil.copyStreamToFile(in, resolver.openOutputStream(uri));
            } finally {
                // Runs on an exception from the copy too, so a failed copy leaves no empty entry
                // in the album.
                if (!saved) {
                    resolver.delete(uri, null, null);
                }
            }
            return saved;
        } catch (Exception e) {
            FunLog.w("[FunFileUtil|saveImageToSystemAlbum] failed", e);
            return false;
        }
    }
}
