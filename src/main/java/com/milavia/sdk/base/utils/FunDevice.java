package com.milavia.sdk.base.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The SDK's device ids and the ids reported by the ad and analytics SDKs, all kept in {@link FunSPref}.
 */
public final class FunDevice {

	private static final String K_FP_DEVICE_ID = "fun_fp_device_id";
	private static final String K_FP_DEVICE_TOKEN = "fun_fp_device_token";
	private static final String K_AD_PACKAGE_LABEL = "fun_ad_package_label";
	private static final String K_APP_INSTANCE_ID = "fun_app_instance_id";
	private static final String K_ANON_ID = "fun_anon_id";
	private static final String K_APPSFLYER_ID = "fun_appsflyer_id";
	private static final String K_OAID = "fun_oaid";

	private FunDevice() { }

	/** A random UUID created on first use and kept for the life of the install. */
	public static synchronized String getFpDeviceId() {
		String id = get(K_FP_DEVICE_ID);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			FunSPref.putStr(ctx(), K_FP_DEVICE_ID, id);
		}
		return id;
	}

	public static String getFpDeviceToken() {
		return get(K_FP_DEVICE_TOKEN);
	}

	/** The device model. */
	public static String getDeviceType() {
		return Build.MODEL;
	}

	/** Label of the ad campaign the install is attributed to; "" when none. */
	public static String getAdPackageLabel() {
		return get(K_AD_PACKAGE_LABEL);
	}

	/** Firebase app instance id. */
	public static String getAppInstanceId() {
		return get(K_APP_INSTANCE_ID);
	}

	public static void setAppInstanceId(String id) {
		FunSPref.putStr(ctx(), K_APP_INSTANCE_ID, id);
	}

	/** Facebook anonymous device id. */
	public static String getAnonId() {
		return get(K_ANON_ID);
	}

	public static void setAnonId(String id) {
		FunSPref.putStr(ctx(), K_ANON_ID, id);
	}

	public static String getAppsflyerId() {
		return get(K_APPSFLYER_ID);
	}

	public static void setAppsflyerId(String id) {
		FunSPref.putStr(ctx(), K_APPSFLYER_ID, id);
	}

	public static String getOaid() {
		return get(K_OAID);
	}

	/** The "device_info" object sent to the account server. */
	public static JSONObject obtainApiDeviceInfo() {
		JSONObject jo = new JSONObject();
		FunJson.put(jo, "fp_device_id", getFpDeviceId());
		FunJson.put(jo, "android_id", DeviceUtils.getAndroidId());
		FunJson.put(jo, "gaid", DeviceUtils.getDeviceInfo().gaid);
		FunJson.put(jo, "brand", Build.BRAND);
		FunJson.put(jo, "device_type", getDeviceType());
		FunJson.put(jo, "os", DeviceUtils.getOS());
		FunJson.put(jo, "os_version", DeviceUtils.getOsVersion());
		FunJson.put(jo, "device_lang", DeviceUtils.getDeviceLang());
		FunJson.put(jo, "time_zone", DeviceUtils.getDeviceTimeZone());
		FunJson.put(jo, "resolution", DeviceUtils.getResolution());
		FunJson.put(jo, "network", DeviceUtils.getDeviceInfo().networkInfo);
		FunJson.put(jo, "is_emulator", DeviceUtils.isDeviceEmulate() ? 1 : 0);
		FunJson.put(jo, "is_root", DeviceUtils.getDeviceInfo().isRoot ? 1 : 0);
		return jo;
	}

	private static String get(String key) {
		return FunSPref.getStr(ctx(), key, "");
	}

	private static Context ctx() {
		return FunSdk.getAppContext();
	}
}
