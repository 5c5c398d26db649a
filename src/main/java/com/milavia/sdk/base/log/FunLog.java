package com.milavia.sdk.base.log;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;

import java.text.MessageFormat;

/**
 * SDK 日志 (logcat, tag "F+Sdk")
 * <p>
 * The message is a {@link MessageFormat} pattern ({0}, {1}...); a trailing Throwable argument is
 * printed with its stack trace.
 */
public final class FunLog {

	private static final String TAG = "F+Sdk";

	private static boolean sLogEnable = false;

	private FunLog() { }

	public static void setLogEnable(boolean enable) {
		sLogEnable = enable;
	}

	public static boolean getLogEnable() {
		return sLogEnable;
	}

	/**
	 * 调试模式: the log switch is on or the host app is debuggable
	 */
	public static boolean isConfigDebug() {
		if (sLogEnable) return true;
		try {
			return (FunSdk.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static void logVersion(String moduleName, String fpxVersion, String sdkVersion, String gitRev) {
		Log.i("sdk-log-version", moduleName + " [fpx:" + fpxVersion + ", sdk:" + sdkVersion + ", rev:" + gitRev + "]");
	}

	public static void v(String fmt, Object... args) { print(Log.VERBOSE, fmt, args); }

	public static void d(String fmt, Object... args) { print(Log.DEBUG, fmt, args); }

	public static void i(String fmt, Object... args) { print(Log.INFO, fmt, args); }

	public static void w(String fmt, Object... args) { print(Log.WARN, fmt, args); }

	public static void e(String fmt, Object... args) { print(Log.ERROR, fmt, args); }

	private static void print(int priority, String fmt, Object... args) {
		if (!sLogEnable) return;
		String msg = String.valueOf(fmt);
		Throwable tr = null;
		if (args != null && args.length > 0) {
			if (args[args.length - 1] instanceof Throwable) tr = (Throwable) args[args.length - 1];
			try {
				msg = MessageFormat.format(msg, args);
			} catch (Exception e) {
				// not a valid pattern: print it as it is
			}
		}
		if (tr != null) msg = msg + '\n' + Log.getStackTraceString(tr);
		Log.println(priority, TAG, msg);
	}
}
