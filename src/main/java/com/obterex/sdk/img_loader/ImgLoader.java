package com.obterex.sdk.img_loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from the assets ({@code android_asset://<path>}) or the web (http/https, kept
 * in the cache dir) off the UI thread, and hands it to a view on the UI thread: an ImageView
 * shows it, any other view gets it as its background.
 */
public final class ImgLoader {

    private static final String ASSET = "android_asset://";

    private ImgLoader() {
    }

    public static Request load(String uri) {
        return new Request(uri);
    }

    /** What {@link Request#into(FileCallback)} hands back: the file, or null and the failure. */
    public interface FileCallback {
        void onResult(File file, Throwable error);
    }

    public static final class Request {
        private final String uri;
        private boolean bitmap;
        private boolean mirrored;
        private int width;
        private int height;

        Request(String uri) {
            this.uri = uri;
        }

        public Request asDrawable() {
            bitmap = false;
            return this;
        }

        public Request asBitmap() {
            bitmap = true;
            return this;
        }

        /** Decodes the image at most w x h pixels, its aspect kept. */
        public Request size(int w, int h) {
            width = w;
            height = h;
            return this;
        }

        public Request size(int side) {
            return size(side, side);
        }

        /** The drawable is mirrored in right-to-left layouts. */
        public Request autoMirrored() {
            mirrored = true;
            return this;
        }

        public Request asFile() {
            return this;
        }

        public void into(View target) {
            if (target == null) return;
            ThreadUtil.exec(() -> {
                Bitmap bmp = null;
                try (InputStream in = open(target.getContext())) {
                    bmp = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    FunLog.w("[ImgLoader] load failed: " + uri, e);
                }
                if (bmp == null) return;
                if (width > 0 && height > 0 && (bmp.getWidth() > width || bmp.getHeight() > height)) {
                    float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
                    bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                            Math.max(1, Math.round(bmp.getHeight() * scale)), true);
                }
                Bitmap image = bmp;
                ThreadUtil.runOnUI(() -> {
                    if (target instanceof ImageView) {
                        if (bitmap) ((ImageView) target).setImageBitmap(image);
                        else ((ImageView) target).setImageDrawable(drawable(target, image));
                    } else {
                        target.setBackground(drawable(target, image));
                    }
                });
            });
        }

        public void into(FileCallback callback) {
            ThreadUtil.exec(() -> {
                Context ctx = FunSdk.getAppContext();
                File file = new File(new File(ctx.getCacheDir(), "img_loader"), FunEncrypt.md5(uri));
                Throwable error = null;
                if (!file.isFile()) {
                    file.getParentFile().mkdirs();
                    try (InputStream in = open(ctx); OutputStream out = new FileOutputStream(file)) {
                        in.transferTo(out);
                    } catch (Exception e) {
                        file.delete();
                        error = e;
                    }
                }
                File result = error == null ? file : null;
                Throwable failure = error;
                ThreadUtil.runOnUI(() -> callback.onResult(result, failure));
            });
        }

        private BitmapDrawable drawable(View target, Bitmap image) {
            BitmapDrawable d = new BitmapDrawable(target.getResources(), image);
            d.setAutoMirrored(mirrored);
            return d;
        }

        private InputStream open(Context ctx) throws Exception {
            if (uri == null) throw new IllegalArgumentException("no image uri");
            if (uri.startsWith(ASSET)) {
                return ctx.getAssets().open(uri.substring(ASSET.length()));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            return conn.getInputStream();
        }
    }
}
