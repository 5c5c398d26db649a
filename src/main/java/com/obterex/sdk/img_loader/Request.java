/*
 * Describes one image load, then reads its bytes on a ThreadUtil.exec worker and either decodes
 * and shows them in a view or caches them in a file. readBytes, which ImgLoader.download also
 * uses, picks the app's assets, an http(s) connection or a local path by the uri's prefix. The
 * worker reads width, height and autoMirrored when it runs rather than when into is called, so
 * size and autoMirrored belong before into.
 */
package com.obterex.sdk.img_loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One image load: its source and how it is shown. An ImageView shows it as its image, any other
 * view as its background.
 */
public class Request {

    static final String ASSET = "android_asset://";

    private final String uri;
    private boolean autoMirrored;
    /**
     * Width and height stay 0 unless size is called; 0 means no limit, since scaling needs both to
     * be positive.
     */
    private int width;
    private int height;

    Request(String uri) {
        this.uri = uri;
    }

    /**
     * Leaves the load unchanged; what is produced depends only on which into overload is called.
     */
    public Request asDrawable() {
        return this;
    }

    public Request asBitmap() {
        return this;
    }

    /**
     * Loaded into a file (see {@link #into(FileCallback)}).
     */
    public Request asFile() {
        return this;
    }

    /**
     * Decoded at most w x h pixels, its aspect kept.
     */
    public Request size(int w, int h) {
        // A zero or negative value in either one turns scaling off.
        width = w;
        height = h;
        return this;
    }

    public Request size(int side) {
        return size(side, side);
    }

    /**
     * Mirrored in right-to-left layouts.
     */
    public Request autoMirrored() {
        this.autoMirrored = true;
        return this;
    }

    public void into(View target) {
        // A null target or an empty uri returns silently, with nothing logged.
        if (target == null || uri == null || uri.isEmpty()) {
            return;
        }
        ThreadUtil.exec(() -> {
            try {
                byte[] bytes = readBytes(uri);
                // decodeByteArray returns null for bytes it can't decode, which the next check
                // logs and drops.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    FunLog.w("[ImgLoader] not an image: {0}", uri);
                    return;
                }
                // Only shrinks, never enlarges, and keeps the aspect: 400x200 into 100x100 gives
                // scale min(0.25, 0.5) = 0.25, so 100x50.
                if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                    float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    // Math.max(1, ...) keeps a very thin side from rounding to 0 px, which
                    // createScaledBitmap rejects.
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                }
                // The target's resources give the drawable that view's screen density.
                Resources res = target.getResources();
                Drawable drawable = new BitmapDrawable(res, bitmap);
                drawable.setAutoMirrored(autoMirrored);
                // The view is changed only on the UI thread; the decoding above stays on the
                // worker.
                ThreadUtil.runOnUI(() -> {
                    if (target instanceof ImageView) {
                        ((ImageView) target).setImageDrawable(drawable);
                    } else {
                        target.setBackground(drawable);
                    }
                });
            } catch (Exception e) {
                // Failures are only logged, and the view keeps whatever it showed before.
                FunLog.w("[ImgLoader] load {0} failed", uri, e);
            }
        });
    }

    /** What {@link #into(FileCallback)} hands back: the file, or null and the failure. */
    public interface FileCallback {
        void onResult(File file, Throwable error);
    }

    /**
     * Saves the image into the cache dir (once per uri) and hands the file over on the UI thread.
     */
    public void into(FileCallback callback) {
        ThreadUtil.exec(() -> {
            // The file is named by the uri's md5 under cache/img_loader, so the same uri always
            // maps to the same file, and a file already there is handed back without reading the
            // uri again.
            File file = new File(new File(FunSdk.getAppContext().getCacheDir(), "img_loader"), String.valueOf(FunEncrypt.md5(uri)));
            Throwable error = null;
            if (!file.isFile()) {
                try {
                    byte[] bytes = readBytes(uri);
                    // The directory must exist before FileOutputStream opens the file in it.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                } catch (Exception e) {
                    FunLog.w("[ImgLoader] load {0} failed", uri, e);
                    // Removes a partly written file so the isFile check doesn't take it as cached
                    // next time.
                    file.delete();
                    error = e;
                }
            }
            File result = error == null ? file : null;
            // Lambdas need effectively final copies of the values decided above.
            Throwable failure = error;
            ThreadUtil.runOnUI(() -> callback.onResult(result, failure));
        });
    }

    static byte[] readBytes(String uri) throws Exception {
        InputStream in;
        HttpURLConnection connection = null;
        if (uri.startsWith(ASSET)) {
            in = FunSdk.getAppContext().getAssets().open(uri.substring(ASSET.length()));
        } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            // Each timeout is 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                in = connection.getInputStream();
            } catch (Exception e) {
                // Disconnects here because the finally block below isn't reached when opening the
                // stream fails.
                connection.disconnect();
                throw e;
            }
        } else {
            in = new FileInputStream(uri);
        }
        // try-with-resources closes the stream for each of the three sources.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end, which stops the loop.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
