package com.milavia.sdk.base.screenutil;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;

/**
 * Reads the display cutout (API 28+) once the window is attached and calls back on the UI
 * thread. Older systems and a missing activity report no notch.
 */
public final class NotchScreenManager {

	private static final NotchScreenManager INSTANCE = new NotchScreenManager();

	private NotchScreenManager() { }

	public static NotchScreenManager getInstance() {
		return INSTANCE;
	}

	public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
		getNotchInfo(activity, null, callback);
	}

	/**
	 * @param anchor a view whose window is read once it is attached; null reads the activity's
	 */
	public void getNotchInfo(Activity activity, View anchor, INotchScreen.NotchScreenCallback callback) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || (activity == null && anchor == null)) {
			ThreadUtil.runOnUI(() -> callback.onResult(read(null)));
			return;
		}
		View view = anchor != null ? anchor : activity.getWindow().getDecorView();
		// post runs after the view is attached, when its window insets are known
		view.post(() -> {
			WindowInsets insets = view.getRootWindowInsets();
			if (insets == null && activity != null) {
				insets = activity.getWindow().getDecorView().getRootWindowInsets();
			}
			callback.onResult(read(insets));
		});
	}

	private static INotchScreen.NotchScreenInfo read(WindowInsets insets) {
		INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
		info.notchRects = new ArrayList<>();
		if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			DisplayCutout cutout = insets.getDisplayCutout();
			if (cutout != null) {
				for (Rect r : cutout.getBoundingRects()) {
					if (!r.isEmpty()) info.notchRects.add(r);
				}
			}
		}
		info.hasNotch = !info.notchRects.isEmpty();
		return info;
	}
}
