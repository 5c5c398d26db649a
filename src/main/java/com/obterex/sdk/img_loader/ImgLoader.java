package com.obterex.sdk.img_loader;

import android.graphics.drawable.Drawable;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Loads images into views off the UI thread: "android_asset://path" from the app's assets,
 * http(s) URLs, or file paths.
 */
public final class ImgLoader {

    public interface DownloadCallback {
        /**
         * On the UI thread, after the image was saved to file (drawable null when it is no image).
         */
        void onDownloaded(File file, Drawable drawable);
    }

    private ImgLoader() {
    }

    public static Request load(String uri) {
        return new Request(uri);
    }

    /**
     * Saves the image at url into dest; the callback runs only when that worked.
     */
    public static void download(String url, File dest, DownloadCallback callback) {
        ThreadUtil.exec(() -> {
            try {
                byte[] bytes = Request.readBytes(url);
                try (OutputStream out = new FileOutputStream(dest)) {
                    out.write(bytes);
                }
                Drawable drawable = Drawable.createFromPath(dest.getPath());
                ThreadUtil.runOnUI(() -> callback.onDownloaded(dest, drawable));
            } catch (Exception e) {
                FunLog.w("[ImgLoader] download {0} failed", url, e);
            }
        });
    }
}
