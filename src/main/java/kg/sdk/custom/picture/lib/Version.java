/*
 * Logs the module name, SDK version and build id from BuildConfig as one debug line.
 */
package kg.sdk.custom.picture.lib;

import android.util.Log;

public final class Version {
    public static void print() {
        // Any Throwable from logging is caught and dropped, so print never throws.
        try {
            String logMsg = "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID;
            Log.d("sdk-log-version", logMsg);
        } catch (Throwable e) {
            // 忽略日志输出异常
        }
    }
}
