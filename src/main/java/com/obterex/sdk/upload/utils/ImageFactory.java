package com.obterex.sdk.upload.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageFactory {

    private ImageFactory() { }

    /**
     * The picture decoded at a power-of-two fraction of its size that still covers
     * reqWidth x reqHeight; null when it can't be decoded.
     */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
