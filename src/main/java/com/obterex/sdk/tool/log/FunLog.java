/*
 * Forwards the tools library's log calls to the base library's log, placing the message, and the
 * tag where one is given, into the {0} and {1} patterns; version logging passes straight through.
 */
package com.obterex.sdk.tool.log;

/**
 * The tools library's log: the base library's log ("tag", then the message).
 */
public final class FunLog {

    private FunLog() { }

    public static void logVersion(String name, String fpxVersion, String sdkVersion, String gcid) {
        com.milavia.sdk.base.log.FunLog.logVersion(name, fpxVersion, sdkVersion, gcid);
    }

    public static void i(String msg) {
        com.milavia.sdk.base.log.FunLog.i("{0}", msg);
    }

    public static void d(String tag, String msg) {
        // The tag and the message are joined by one space, e.g. "Picture start".
        com.milavia.sdk.base.log.FunLog.d("{0} {1}", tag, msg);
    }

    public static void w(String msg) {
        com.milavia.sdk.base.log.FunLog.w("{0}", msg);
    }

    public static void w(String tag, String msg) {
        com.milavia.sdk.base.log.FunLog.w("{0} {1}", tag, msg);
    }

    /**
     * The throwable is passed to the base log as an extra argument after the message.
     */
    public static void w(String msg, Throwable tr) {
        com.milavia.sdk.base.log.FunLog.w("{0}", msg, tr);
    }
}
