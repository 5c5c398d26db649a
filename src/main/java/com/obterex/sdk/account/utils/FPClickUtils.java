/*
 * Rejects clicks that come too soon after the last accepted one, using two separate static
 * timestamps: one for a fixed 600 ms window and one for a caller-given window, so the two checks
 * never reset each other.
 */
package com.obterex.sdk.account.utils;

import com.milavia.sdk.base.log.FunLog;

public class FPClickUtils {
    private static long lastClickTime;

    private static long lastClickTimeInterval;

    public static boolean isFastClick() {
        synchronized (FPClickUtils.class) {
            long time = System.currentTimeMillis();
            long timeInterval = time - lastClickTime;
            // Only an accepted click moves the timestamp: after one at 0 ms, a click at 500 ms
            // returns true and one at 1000 ms returns false.
            if (timeInterval >= 600) {
                lastClickTime = time;
                return false;
            } else {
                FunLog.d("FPClickUtils  fast click");
            }
        }
        return true;
    }

    public synchronized static boolean isFastClick(long interval) {
        long inter = System.currentTimeMillis();
        if (inter - lastClickTimeInterval < interval) {
            FunLog.d("FPClickUtils  fast click");
            return true;
        }
        lastClickTimeInterval = inter;
        return false;
    }
}
