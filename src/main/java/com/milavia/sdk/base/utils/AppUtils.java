/*
 * Reads facts about the host app from the PackageManager: label, icon, package name, version and
 * signing certificates. It can also restart the app. In each method that takes one, a null Context
 * falls back to FunSdk's application context. A missing package info or a failed digest is logged
 * and gives 0, empty text, null or no certificates instead of an exception.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.security.MessageDigest;

/**
 * Information about the host app: name, icon, package, version and signing certificate.
 */
public final class AppUtils {

	private AppUtils() { }

	public static String getAppName(Context context) {
		Context c = ctx(context);
		return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
	}

	public static Drawable getIcon(Context context) {
		Context c = ctx(context);
		return c.getApplicationInfo().loadIcon(c.getPackageManager());
	}

	/** The app icon as a bitmap, or null when it cannot be drawn. */
	public static Bitmap getIconBitMap(Context context) {
		try {
			Drawable d = getIcon(context);
			// A BitmapDrawable's bitmap is returned directly. Any other drawable, such as a vector
			// or adaptive icon, is drawn onto a new ARGB bitmap at its intrinsic size.
			if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
			int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
			// Drawables without an intrinsic size report -1 and cannot be rendered this way.
			if (w <= 0 || h <= 0) return null;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
			return bitmap;
		} catch (Throwable e) {
			FunLog.w("[AppUtils|getIconBitMap] error", e);
			return null;
		}
	}

	public static String getPackageName(Context context) {
		return ctx(context).getPackageName();
	}

	@SuppressWarnings("deprecation")
	public static long getVersionCode(Context context) {
		PackageInfo pi = packageInfo(context, 0);
		if (pi == null) return 0;
		// From API 28 the long version code is read; its upper 32 bits carry the major version.
		return Build.VERSION.SDK_INT >= 28 ? pi.getLongVersionCode() : pi.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo pi = packageInfo(context, 0);
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	/** Logs the Facebook key hash (Base64 of the SHA-1) of each signing certificate. */
	public static void printKeyHash(Context context) {
		for (Signature s : signatures(context)) {
			// The certificate bytes of each signer are hashed, so several signers produce several
			// log lines.
			byte[] d = digest("SHA-1", s.toByteArray());
			if (d != null) FunLog.i("[AppUtils|printKeyHash] KeyHash: {0}", Base64.encodeToString(d, Base64.NO_WRAP));
		}
	}

	/** Logs the SHA-1 fingerprint of each signing certificate, e.g. "AB:12:...". */
	public static void printSHA1(Context context) {
		for (Signature s : signatures(context)) {
			byte[] d = digest("SHA-1", s.toByteArray());
			if (d == null) continue;
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				if (sb.length() > 0) sb.append(':');
				// Each byte becomes two upper-case hex digits, so bytes 0x0A and 0xF3 give
				// "0A:F3".
				sb.append(String.format("%02X", b));
			}
			FunLog.i("[AppUtils|printSHA1] SHA1: {0}", sb.toString());
		}
	}

	/** Relaunches the app from its launch activity in a new task and kills the current process. */
	public static void restart() {
		// The current activity is used when there is one; otherwise the application context is
		// used.
		Activity activity = FunSdk.getActivity();
		Context c = activity != null ? activity : FunSdk.getAppContext();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			FunLog.e("[AppUtils|restart] no launch intent");
			return;
		}
		// Builds an intent that clears the task and starts the launch activity as its new root.
		Intent intent = Intent.makeRestartActivityTask(launch.getComponent());
		c.startActivity(intent);
		if (activity != null) activity.finish();
		// The restart intent is handed to the system before the process is killed.
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	@SuppressWarnings("deprecation")
	private static Signature[] signatures(Context context) {
		// API 28 and later read signingInfo; older versions read the deprecated signatures field.
		if (Build.VERSION.SDK_INT >= 28) {
			PackageInfo pi = packageInfo(context, PackageManager.GET_SIGNING_CERTIFICATES);
			if (pi != null && pi.signingInfo != null) return pi.signingInfo.getApkContentsSigners();
		} else {
			PackageInfo pi = packageInfo(context, PackageManager.GET_SIGNATURES);
			if (pi != null && pi.signatures != null) return pi.signatures;
		}
		// An empty array lets the print loops run without a null check.
		return new Signature[0];
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (Exception e) {
			FunLog.e("[AppUtils|digest] error", e);
			return null;
		}
	}

	private static PackageInfo packageInfo(Context context, int flags) {
		Context c = ctx(context);
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			FunLog.e("[AppUtils|packageInfo] error", e);
			return null;
		}
	}

	private static Context ctx(Context context) {
		return context != null ? context : FunSdk.getAppContext();
	}
}
