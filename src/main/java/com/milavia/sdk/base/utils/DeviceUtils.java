/*
 * Gathers device facts into one shared FPDeviceInfo and answers identifier, locale, memory,
 * battery, CPU and screen queries on demand. init fills the hardware fields, records the baseline
 * that getCpuRate measures from, and then runs the calls queued through addInitCall. Both sides
 * hold the class lock, so each call added runs once, either from init or straight away. Most
 * readers catch failures, log them and return an empty, zero or "unknown" value. Methods without a
 * Context use FunSdk's application context.
 */
package com.milavia.sdk.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device information: the collected {@link FPDeviceInfo} plus identifiers and on-demand readings.
 * {@link #init(Context)} collects the basic info and then runs the calls queued by {@link #addInitCall(Runnable)}.
 */
public final class DeviceUtils {

	/**
	 * Key under which FunSPref stores the player UUID.
	 */
	private static final String K_PLAYER_UUID = "fun_player_uuid";

	/**
	 * Its public fields are exported by name in getDeviceInfos, so renaming a field changes the
	 * JSON key.
	 */
	private static final FPDeviceInfo sInfo = new FPDeviceInfo();
	private static final List<Runnable> sInitCalls = new ArrayList<>();
	private static boolean sInited;
	/**
	 * Stays null until a lookup returns a value.
	 */
	private static String sAndroidId;
	/**
	 * Process CPU time and elapsed real time, in ms, at the previous getCpuRate call or at init.
	 */
	private static long sLastCpuMs, sLastWallMs;

	private DeviceUtils() { }

	public static class FPDeviceInfo {
		public String os = "android";
		public String imei = "";
		public String gaid = "";
		/** Client IP as seen by the config server. */
		public String outClientIP = "";
		/** Server time minus elapsedRealtime(); 0 while not calibrated. */
		public long timeCalibration;
		/** Name of the DeviceGradle, lower case. */
		public String deviceGrade = "";
		public String deviceLevel = "0";
		public int deviceLevel_int;
		public long cpuMaxFreqKHz;
		public String cpuType = "";
		public String gpuType = "";
		public String graphicsAPI = "";
		public long romGB;
		public String networkInfo = "";
		public boolean isRoot;
		/** Values reported by the game engine, used for the device grade. */
		public long unityCpuFreq;
		public String unityDeviceType = "";
		public String unityGpuName = "";
		public long unityMemory;
	}

	/** Collects the basic device info, then runs the queued init calls. */
	public static void init(Context context) {
		// Each reading falls back on its own, so an unreadable sysfs file or service does not stop
		// init.
		sInfo.cpuMaxFreqKHz = readCpuMaxFreqKHz();
		sInfo.cpuType = Build.VERSION.SDK_INT >= 31 ? Build.SOC_MODEL : Build.HARDWARE;
		sInfo.romGB = readRomGB();
		sInfo.networkInfo = readNetwork(context);
		sInfo.isRoot = checkRoot();
		// Seeds the CPU-rate baseline, so the first getCpuRate covers the time since init.
		sLastCpuMs = Process.getElapsedCpuTime();
		sLastWallMs = SystemClock.elapsedRealtime();
		FunLog.d("[DeviceUtils|init] {0}", getDeviceInfos());
		List<Runnable> calls;
		// The flag is set and the queue is taken under the lock, but the calls run outside it. A
		// call added concurrently therefore either lands in this copy or sees sInited and runs
		// itself.
		synchronized (DeviceUtils.class) {
			sInited = true;
			calls = new ArrayList<>(sInitCalls);
			sInitCalls.clear();
		}
		for (Runnable r : calls) runCall(r);
	}

	/** Runs the call now when the device info is initialised, otherwise after {@link #init(Context)}. */
	public static void addInitCall(Runnable r) {
		synchronized (DeviceUtils.class) {
			if (!sInited) {
				// Queued under the same lock that init drains with, so no call slips between the
				// check and the add.
				sInitCalls.add(r);
				return;
			}
		}
		runCall(r);
	}

	private static void runCall(Runnable r) {
		try {
			// A failing call is logged and does not stop the calls after it.
			r.run();
		} catch (Throwable e) {
			FunLog.e("[DeviceUtils|runCall] error", e);
		}
	}

	public static FPDeviceInfo getDeviceInfo() {
		return sInfo;
	}

	/** The device info as JSON text. */
	public static String getDeviceInfos() {
		JSONObject jo = new JSONObject();
		// Each public field of FPDeviceInfo becomes a JSON key of the same name; a field that
		// cannot be read is skipped.
		for (Field f : FPDeviceInfo.class.getFields()) {
			try {
				jo.put(f.getName(), f.get(sInfo));
			} catch (Exception ignored) { }
		}
		FunJson.put(jo, "android_id", getAndroidId());
		FunJson.put(jo, "device_type", getDeviceType());
		FunJson.put(jo, "os_version", getOsVersion());
		FunJson.put(jo, "device_lang", getDeviceLang());
		FunJson.put(jo, "time_zone", getDeviceTimeZone());
		FunJson.put(jo, "app_version", getVersionName());
		return jo.toString();
	}

	/** Current time in ms, calibrated with the server time once it is known. */
	public static long getFPCurrentTimeMillis() {
		long calibration = sInfo.timeCalibration;
		// Elapsed real time ignores changes to the wall clock, so once calibrated the result
		// follows server time. Calibration 1,700,000 and elapsedRealtime 5,000 give 1,705,000.
		// Until then the device clock is used.
		return calibration != 0 ? SystemClock.elapsedRealtime() + calibration : System.currentTimeMillis();
	}

	public static String getAndroidId() {
		if (sAndroidId == null) {
			try {
				sAndroidId = Settings.Secure.getString(ctx().getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Throwable e) {
				FunLog.w("[DeviceUtils|getAndroidId] error", e);
			}
			// A failed or null lookup returns "" without caching anything, so the next call tries
			// again.
			if (sAndroidId == null) return "";
		}
		return sAndroidId;
	}

	/** The Android id, or the SDK's own device id when there is none. */
	public static String getDeviceId() {
		String id = getAndroidId();
		return TextUtils.isEmpty(id) ? FunDevice.getFpDeviceId() : id;
	}

	/** A persistent random id of this player on this device; see {@link #refreshPlayerUUID()}. */
	public static synchronized String getPlayerUUID() {
		// Synchronized together with refreshPlayerUUID, so two first callers cannot store two
		// different ids.
		String id = FunSPref.getStr(ctx(), K_PLAYER_UUID, "");
		if (TextUtils.isEmpty(id)) {
			refreshPlayerUUID();
			id = FunSPref.getStr(ctx(), K_PLAYER_UUID, "");
		}
		return id;
	}

	public static synchronized void refreshPlayerUUID() {
		// Replaces the stored id; later getPlayerUUID calls return the new one.
		FunSPref.putStr(ctx(), K_PLAYER_UUID, UUID.randomUUID().toString());
	}

	public static String getPackageName(Context context) {
		return (context != null ? context : ctx()).getPackageName();
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo pi = packageInfo(context);
		if (pi == null) return 0;
		// The cast keeps the low 32 bits of the long code, which equal versionCode when no major
		// version is set.
		return Build.VERSION.SDK_INT >= 28 ? (int) pi.getLongVersionCode() : pi.versionCode;
	}

	public static String getVersionName() {
		PackageInfo pi = packageInfo(ctx());
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	public static long getAppInstallTs() {
		PackageInfo pi = packageInfo(ctx());
		// Milliseconds since the epoch of the first install; 0 when the package info cannot be
		// read.
		return pi == null ? 0 : pi.firstInstallTime;
	}

	private static PackageInfo packageInfo(Context context) {
		Context c = context != null ? context : ctx();
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (Throwable e) {
			FunLog.w("[DeviceUtils|packageInfo] error", e);
			return null;
		}
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	/** The system language, e.g. "en-US". */
	@SuppressWarnings("deprecation")
	public static String getDeviceLang() {
		Configuration config = Resources.getSystem().getConfiguration();
		// Reads the system configuration rather than the app's resources, so a language set only
		// inside the app is not seen.
		Locale locale = Build.VERSION.SDK_INT >= 24 ? config.getLocales().get(0) : config.locale;
		return locale == null ? "" : locale.toLanguageTag();
	}

	public static String getDeviceTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static String getOS() {
		return "android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Available system memory in bytes. */
	public static long getAvailableMemory(Context context) {
		return memoryInfo(context).availMem;
	}

	/** Total system memory in bytes. */
	public static long getTotalMemory() {
		return memoryInfo(ctx()).totalMem;
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		try {
			Context c = context != null ? context : ctx();
			((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		} catch (Throwable e) {
			FunLog.w("[DeviceUtils|memoryInfo] error", e);
		}
		// On failure the MemoryInfo stays unfilled, so getAvailableMemory and getTotalMemory
		// report 0.
		return mi;
	}

	/** Battery level in percent, -1 when unknown. */
	public static Object getBatteryInfo() {
		try {
			BatteryManager bm = (BatteryManager) ctx().getSystemService(Context.BATTERY_SERVICE);
			// Returned boxed as an Integer percentage, or -1 when the lookup throws.
			return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		} catch (Throwable e) {
			FunLog.w("[DeviceUtils|getBatteryInfo] error", e);
			return -1;
		}
	}

	/** CPU use of this process in percent of all cores, since the previous call (or init). */
	public static synchronized Object getCpuRate() {
		long cpu = Process.getElapsedCpuTime();
		long wall = SystemClock.elapsedRealtime();
		long wallDelta = wall - sLastWallMs;
		// Example: 1,600 ms of CPU over 2,000 ms of wall time on 8 cores gives 1600 × 100 / 2000 /
		// 8 = 10.0. Two calls within the same millisecond report 0.
		double rate = wallDelta <= 0 ? 0
				: (cpu - sLastCpuMs) * 100.0 / wallDelta / Runtime.getRuntime().availableProcessors();
		// The baselines move on every call, so each caller measures only the gap since the latest
		// call by anyone.
		sLastCpuMs = cpu;
		sLastWallMs = wall;
		// Rounds to two decimals: 12.3456 becomes 12.35.
		return Math.round(rate * 100) / 100.0;
	}

	/** Screen diagonal in inches, e.g. "6.5"; "unknown" when unknown. */
	public static String getDisplaySize() {
		DisplayMetrics dm = realMetrics();
		if (dm == null || dm.xdpi <= 0 || dm.ydpi <= 0) return "unknown";
		// Each axis is pixels divided by its own dpi. 1080 and 2340 px at 400 dpi give 2.7 and
		// 5.85 inches, a diagonal of about 6.443, printed as "6.4" with a dot under Locale.US.
		double w = dm.widthPixels / dm.xdpi, h = dm.heightPixels / dm.ydpi;
		return String.format(Locale.US, "%.1f", Math.sqrt(w * w + h * h));
	}

	/** Screen resolution as "widthxheight" in pixels; "unknown" when unknown. */
	public static String getResolution() {
		DisplayMetrics dm = realMetrics();
		if (dm == null || dm.widthPixels <= 0) return "unknown";
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	@SuppressWarnings("deprecation")
	private static DisplayMetrics realMetrics() {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) ctx().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
			return dm;
		} catch (Throwable e) {
			FunLog.w("[DeviceUtils|realMetrics] error", e);
			return null;
		}
	}

	public static boolean isDeviceEmulate() {
		String fp = Build.FINGERPRINT, model = Build.MODEL, hw = Build.HARDWARE, product = Build.PRODUCT;
		// A single match among these build-string patterns is enough to report an emulator.
		return fp.startsWith("generic") || fp.contains("emulator")
				|| model.contains("Emulator") || model.contains("Android SDK built for")
				|| hw.contains("goldfish") || hw.contains("ranchu") || hw.contains("vbox")
				|| product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator")
				|| Build.MANUFACTURER.contains("Genymotion");
	}

	private static Context ctx() {
		return FunSdk.getAppContext();
	}

	private static long readCpuMaxFreqKHz() {
		long max = 0;
		for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
			// Each core's maximum frequency in kHz comes from its own sysfs file, and the highest
			// is kept. The result is 0 when no file can be read.
			File f = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
			try (BufferedReader br = new BufferedReader(new FileReader(f))) {
				max = Math.max(max, Long.parseLong(br.readLine().trim()));
			} catch (Throwable ignored) {
				// core offline or not readable
			}
		}
		return max;
	}

	private static long readRomGB() {
		try {
			StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
			// Total size of the data partition in GiB, rounded: 119.4 GiB gives 119.
			return Math.round(fs.getTotalBytes() / (1024.0 * 1024 * 1024));
		} catch (Throwable e) {
			FunLog.w("[DeviceUtils|readRomGB] error", e);
			return 0;
		}
	}

	/** "wifi", "mobile", ... or "none". */
	@SuppressWarnings("deprecation")
	private static String readNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// A connected network reports its type name in lower case, so "WIFI" becomes "wifi".
			// No active network, or one that is not connected, gives "none".
			return ni == null || !ni.isConnected() ? "none" : String.valueOf(ni.getTypeName()).toLowerCase(Locale.US);
		} catch (Throwable e) {
			FunLog.w("[DeviceUtils|readNetwork] error", e);
			return "unknown";
		}
	}

	private static boolean checkRoot() {
		for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
				"/data/local/xbin/", "/data/local/bin/", "/su/bin/"}) {
			// Root is reported when a file named su exists in any listed directory; nothing is
			// executed.
			if (new File(dir + "su").exists()) return true;
		}
		return false;
	}
}
