package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Intent;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.permissions.FPPermissionActivity;
import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions through the transparent FPPermissionActivity.
 */
public final class FunPermissionsUtil {

	public interface PermissionsCallback {
		/**
		 * @param result the state of each type (1 granted, 0 not granted, -1 denied for good);
		 *               null when there was nothing to ask
		 */
		void onResult(Map<FPermissionType, Integer> result);
	}

	private static final Map<Integer, PermissionsCallback> sCallbacks = new HashMap<>();
	private static int sNextCode = 1;

	private FunPermissionsUtil() { }

	/**
	 * Starts FPPermissionActivity for the types of the param; the callback gets the result.
	 */
	public static void requestPermissions(Activity activity, FPPermissionParam param, PermissionsCallback callback) {
		int code;
		synchronized (sCallbacks) {
			code = sNextCode++;
			sCallbacks.put(code, callback);
		}
		Intent intent = new Intent(activity, FPPermissionActivity.class)
				.putExtra(FPPermissionActivity.PERMISSION_PARAM, param)
				.putExtra(FPPermissionActivity.PERMISSION_CODE, code);
		activity.startActivity(intent);
	}

	/**
	 * Called by FPPermissionActivity when it is done.
	 */
	public static void callbackPermissions(int code, Map<FPermissionType, Integer> result) {
		PermissionsCallback callback;
		synchronized (sCallbacks) {
			callback = sCallbacks.remove(code);
		}
		FunLog.i("[FunPermissionsUtil] code {0} result {1}", code, result);
		if (callback != null) callback.onResult(result);
	}
}
