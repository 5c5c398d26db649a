/*
 * Measures the screen once per instance and derives one uniform factor that maps a design layout
 * onto it, then converts design lengths with that factor. Each obtain call measures again, so an
 * adapter made before a rotation keeps the old screen size and scale. isLandscape is static and
 * reads the orientation of the current activity, the app context, or the system resources, in that
 * order.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

import com.milavia.sdk.base.FunSdk;

/**
 * Scales design sizes to the screen: scale = min(screenW / designW, screenH / designH).
 */
public final class FunSizeAdapter {

	private final int mScWidth, mScHeight;
	private final float mScale;

	private FunSizeAdapter(int designWidth, int designHeight) {
		int[] size = screenSize();
		mScWidth = size[0];
		mScHeight = size[1];
		// The smaller ratio keeps the whole design on screen. For example, a 1080 x 2400 screen
		// with a 750 x 1332 design gives min(1.44, 1.80) = 1.44, so a design length of 100 becomes
		// 144 px.
		mScale = Math.min(mScWidth / (float) designWidth, mScHeight / (float) designHeight);
	}

	/**
	 * @param designWidth  设计尺寸：宽
	 * @param designHeight 设计尺寸：高
	 */
	public static FunSizeAdapter obtain(int designWidth, int designHeight) {
		return new FunSizeAdapter(designWidth, designHeight);
	}

	public static boolean isLandscape() {
		Context ctx = context();
		Resources res = ctx != null ? ctx.getResources() : Resources.getSystem();
		// Any orientation other than portrait, including undefined, counts as landscape.
		return res.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
	}

	public int realSize(float designSize) {
		return Math.round(designSize * mScale);
	}

	public float realSizeF(float designSize) {
		return designSize * mScale;
	}

	public float realScale() {
		return mScale;
	}

	public int scWidth() {
		return mScWidth;
	}

	public int scHeight() {
		return mScHeight;
	}

	private static Context context() {
		Activity activity = FunSdk.getActivity();
		return activity != null ? activity : FunSdk.getAppContext();
	}

	// the full window of the game activity, else the display of the app
	@SuppressWarnings("deprecation")
	private static int[] screenSize() {
		Activity activity = FunSdk.getActivity();
		if (activity != null) {
			// On API 30 and later the current window bounds are used; earlier, getRealMetrics
			// gives the full display size, system bars included.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
				return new int[]{bounds.width(), bounds.height()};
			}
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
			return new int[]{dm.widthPixels, dm.heightPixels};
		}
		// Without an activity the fallback is the app's display metrics, or the system resources
		// when there is no app context either.
		Context ctx = FunSdk.getAppContext();
		DisplayMetrics dm = (ctx != null ? ctx.getResources() : Resources.getSystem()).getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
}
