package com.obterex.sdk.img_loader;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image loading. download: fetches a URL into a file off the UI thread.
 */
public class ImgLoader {

    public interface DownloadCallback {
        /** On the UI thread, once the file holds the image; error is null then. */
        void onDownload(File file, Exception error);
    }

    /** A failed download is logged and not called back. */
    public static void download(String url, File dest, DownloadCallback callback) {
        ThreadUtil.exec(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    conn.disconnect();
                }
                ThreadUtil.runOnUI(() -> callback.onDownload(dest, null));
            } catch (Exception e) {
                FunLog.w("[ImgLoader|download] {0}", url, e);
            }
        });
    }
}
