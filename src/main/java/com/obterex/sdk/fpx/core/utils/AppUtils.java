/*
 * Two static helpers that take a Context. One tells whether this process is the app's main process
 * by finding its own pid in the running-process list. The other reads an asset as UTF-8 text and
 * returns an empty string on any failure.
 */
package com.obterex.sdk.fpx.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * @return true in the app's main process (named after the package)
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // When the process list can't be obtained, the process counts as main, so main-process
        // work still runs.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                // Only a process named exactly like the package counts as main; a process named
                // "<package>:x" does not.
                return context.getPackageName().equals(info.processName);
            }
        }
        // Own pid not in the list: again treated as main.
        return true;
    }

    /**
     * @return the UTF-8 text of assets/path, or "" when it is absent
     */
    public static String readFileToString(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end; otherwise the n bytes just read are appended.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            FunLog.v("AppUtils.readFileToString > no asset {0}", path);
            return "";
        }
    }
}
