package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.interfaces.IFunView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the SDK's views over the game activity and keeps the stack of the attached ones
 * (FunView / FunViewGroup add and remove themselves on attach and detach).
 */
public final class FunViewManager {

	private static final List<IFunView> sViews = new ArrayList<>();

	private FunViewManager() { }

	/**
	 * Adds the view over the content view of FunSdk.getActivity(), on the UI thread. A view
	 * without layout params fills the content view.
	 */
	public static void showView(IFunView view) {
		ThreadUtil.runOnUI(() -> {
			Activity activity = FunSdk.getActivity();
			ViewGroup content = FunSdk.getActivityContentView(activity);
			if (content == null) {
				FunLog.w("[FunViewManager] no activity to show [{0} # {1}]", view.getGroupId(), view.getViewId());
				return;
			}
			View v = view.viewImpl();
			if (v.getParent() != null) {
				v.bringToFront();
				return;
			}
			if (v.getLayoutParams() == null) {
				content.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				content.addView(v);
			}
		});
	}

	public static void add(IFunView view) {
		synchronized (sViews) {
			sViews.remove(view);
			sViews.add(view);
		}
	}

	public static void remove(IFunView view) {
		synchronized (sViews) {
			sViews.remove(view);
		}
	}

	public static void closeView(String groupId, String viewId) {
		for (IFunView v : views()) {
			if (TextUtils.equals(groupId, v.getGroupId()) && TextUtils.equals(viewId, v.getViewId())) {
				v.closeCurrentView();
			}
		}
	}

	public static void closeAllView(String groupId) {
		for (IFunView v : views()) {
			if (TextUtils.equals(groupId, v.getGroupId())) v.closeCurrentView();
		}
	}

	/**
	 * Closes every attached view that allows it (canByCleanAllViews).
	 */
	public static void cleanAllViews() {
		for (IFunView v : views()) {
			if (v.canByCleanAllViews()) v.closeCurrentView();
		}
	}

	public static boolean contains(String groupId, String viewId) {
		for (IFunView v : views()) {
			if (TextUtils.equals(groupId, v.getGroupId()) && TextUtils.equals(viewId, v.getViewId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Back key: while an SDK view is showing the key is consumed, and the top view is closed when
	 * it is cancelable. A view that lets taps through to the game (not clickable, such as the
	 * sandbox badge) leaves the key to the game too.
	 */
	public static boolean isConsumeBackPressed() {
		List<IFunView> views = views();
		for (int i = views.size() - 1; i >= 0; i--) {
			IFunView top = views.get(i);
			if (!top.viewImpl().isShown() || !top.viewImpl().isClickable()) continue;
			if (top.isCancelable()) top.closeCurrentView();
			return true;
		}
		return false;
	}

	private static List<IFunView> views() {
		synchronized (sViews) {
			return new ArrayList<>(sViews);
		}
	}
}
