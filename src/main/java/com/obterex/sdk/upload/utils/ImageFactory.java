package com.obterex.sdk.upload.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files at a reduced size.
 */
public class ImageFactory {

    /**
     * The image at filePath, sampled down by powers of two while it stays at least
     * reqWidth x reqHeight; null when it is no image.
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
