/*
 * Stream helpers: copyStreamToFile pumps a whole input stream into an output in 8 KB chunks and
 * closes both ends whatever the outcome, and close logs close failures instead of throwing them.
 */
package com.obterex.sdk.tool.util;

import com.obterex.sdk.tool.log.FunLog;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FPIOUtil {

    private FPIOUtil() { }

    /**
     * Copies the whole stream and closes both ends.
     * @return false when the copy failed (or a stream is null)
     */
    public static boolean copyStreamToFile(InputStream in, OutputStream out) {
        try {
            // The null check sits inside try, so the finally block still closes whichever end is
            // not null.
            if (in == null || out == null) return false;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            out.flush();
            return true;
        } catch (IOException e) {
            FunLog.w("[FPIOUtil|copyStreamToFile] failed", e);
            return false;
        } finally {
            close(in);
            // Errors while closing are only logged, so a true result does not cover a failed close
            // of out.
            close(out);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            FunLog.w("[FPIOUtil|close] failed", e);
        }
    }
}
