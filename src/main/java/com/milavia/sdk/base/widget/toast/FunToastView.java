package com.milavia.sdk.base.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

/**
 * A toast drawn over the activity's content view; subclasses add the content.
 */
public class FunToastView extends LinearLayout {

	/**
	 * Design size 1332 x 750, swapped in portrait.
	 */
	protected FunSizeAdapter mSizeAdapter;

	public FunToastView(Context context) {
		super(context);
		boolean landscape = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
		mSizeAdapter = landscape ? FunSizeAdapter.obtain(1332, 750) : FunSizeAdapter.obtain(750, 1332);
	}

	/**
	 * Adds this view over the activity's content and removes it after the duration.
	 */
	public void show(long durationMs) {
		ThreadUtil.runOnUI(() -> {
			Activity activity = getContext() instanceof Activity ? (Activity) getContext() : FunSdk.getActivity();
			ViewGroup content = FunSdk.getActivityContentView(activity);
			if (content == null) {
				FunLog.w("[FunToastView] no activity to show the toast");
				return;
			}
			if (getParent() == null) content.addView(this);
			ThreadUtil.runOnUI(() -> {
				if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
			}, durationMs);
		});
	}
}
