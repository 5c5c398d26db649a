package com.milavia.sdk.base.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission groups asked by FPPermissionActivity. The code is the request code.
 * States: 1 granted, 0 not granted (may be asked again), -1 denied for good.
 */
public enum FPermissionType {

	NOTIFICATION(7101),
	STORAGE(7102),
	CAMERA(7103),
	PHONE(7104);

	private final int code;

	FPermissionType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The system permissions of this type on this Android version; empty when none is needed.
	 */
	public String[] geRequestPermission() {
		switch (this) {
			case NOTIFICATION:
				return Build.VERSION.SDK_INT >= 33
						? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
			case STORAGE:
				return Build.VERSION.SDK_INT >= 33
						? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
						: new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
			case CAMERA:
				return new String[]{Manifest.permission.CAMERA};
			default:
				return new String[]{Manifest.permission.READ_PHONE_STATE};
		}
	}

	/**
	 * Asks for the permissions that are not granted yet.
	 * @return 1 when all are granted already, 0 when the system dialog was opened (the result
	 *         comes to the activity's onRequestPermissionsResult with getCode())
	 */
	public int requestPermissions(Activity activity) {
		String[] permissions = geRequestPermission();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, permissions, code);
				return 0;
			}
		}
		return 1;
	}

	/**
	 * @return true when every permission was granted
	 */
	public boolean onRequestPermissionsResult(String[] permissions, int[] results) {
		if (results == null || results.length == 0) return false;
		for (int r : results) {
			if (r != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	public static FPermissionType getPermissionType(int code) {
		for (FPermissionType type : values()) {
			if (type.code == code) return type;
		}
		return null;
	}
}
