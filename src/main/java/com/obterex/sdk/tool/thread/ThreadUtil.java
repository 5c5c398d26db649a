package com.obterex.sdk.tool.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The tools library's threads: the base library's pool and main thread.
 */
public final class ThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtil() { }

    /** On the main thread, at once when already there. */
    public static void runOnUi(Runnable r) {
        com.milavia.sdk.base.utils.thread.ThreadUtil.runOnUI(r);
    }

    /** On the main thread, always after the current message (even when already there). */
    public static void runOnUiAfter(Runnable r) {
        MAIN.post(r);
    }

    public static void exec(Runnable r) {
        com.milavia.sdk.base.utils.thread.ThreadUtil.exec(r);
    }
}
