package com.milavia.sdk.base.widget.interfaces;

import android.view.View;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * SDK 视图 (FunView / FunViewGroup) 的公共接口, managed by FunViewManager
 */
public interface IFunView {

	void hideGone();

	void hideInvisible();

	void show();

	void setSizeAdapter(FunSizeAdapter sizeAdapter);

	void setAxureSize(int designWidth, int designHeight);

	FunSizeAdapter getSizeAdapter();

	float realScale();

	int realSize(float designSize);

	float realSizeF(float designSize);

	int scWidth();

	int scHeight();

	String getViewId();

	String getGroupId();

	IFunView setGroupAndViewId(String groupId, String viewId);

	View viewImpl();

	/**
	 * Removes the view from its parent and notifies the close listener.
	 */
	void closeCurrentView();

	/**
	 * A cancelable view is closed by the back key.
	 */
	IFunView setCancelable(boolean cancelable);

	boolean isCancelable();

	IFunView setOnCloseListener(OnFunViewCloseListener listener);

	boolean isAttached();

	boolean isDetached();

	/**
	 * Whether FunViewManager.cleanAllViews closes this view.
	 */
	boolean canByCleanAllViews();

	interface OnFunViewCloseListener {
		void onClosed(IFunView view);
	}
}
