package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Foldable screens: tells the callbacks when the screen folds (collapse) or unfolds. Folded is
 * taken as a smallest screen width under 600dp (phone size), unfolded as 600dp and more; the
 * state is read from the game activity's configuration changes.
 */
public final class FPFoldUtil {

	public interface FoldCallback {
		void onChange(boolean collapse);
	}

	private static final FPFoldUtil INSTANCE = new FPFoldUtil();
	private static final int UNFOLDED_MIN_WIDTH_DP = 600;

	private final Map<String, FoldCallback> mCallbacks = new LinkedHashMap<>();
	private Boolean mCollapse;

	private FPFoldUtil() { }

	public static FPFoldUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The same key replaces the callback registered before.
	 */
	public synchronized void registerCallback(String key, FoldCallback callback) {
		if (mCallbacks.isEmpty()) {
			Context ctx = FunSdk.getActivity() != null ? FunSdk.getActivity() : FunSdk.getAppContext();
			if (ctx != null) mCollapse = isCollapse(ctx.getResources().getConfiguration());
			FunSdk.registerLifecycleCallback(FPFoldUtil.class.getName(), new FunLifecycle.LifecycleCallback() {
				@Override
				public void onConfigurationChanged(Configuration newConfig) {
					onConfigChanged(newConfig);
				}
			});
		}
		mCallbacks.put(key, callback);
	}

	private void onConfigChanged(Configuration config) {
		boolean collapse = isCollapse(config);
		List<FoldCallback> callbacks;
		synchronized (this) {
			Boolean old = mCollapse;
			mCollapse = collapse;
			if (old == null || old == collapse) return;
			callbacks = new ArrayList<>(mCallbacks.values());
		}
		FunLog.i("[FPFoldUtil] collapse: {0}", collapse);
		for (FoldCallback cb : callbacks) cb.onChange(collapse);
	}

	private static boolean isCollapse(Configuration config) {
		return config.smallestScreenWidthDp < UNFOLDED_MIN_WIDTH_DP;
	}
}
