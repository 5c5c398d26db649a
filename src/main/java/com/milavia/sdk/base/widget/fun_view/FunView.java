/*
 * A plain View implementing IFunView. It records screen orientation at construction, delegates all
 * design-size scaling to a FunSizeAdapter, carries a group id and a view id, and registers itself
 * with FunViewManager while attached to a window. Constructors call doFirst and then init, so
 * orientation is known before the defaults are set, and setDesignSize relies on it. Lifecycle
 * overrides keep mIsAttached and mIsDetached opposite and fire the onAttached, onDetached and
 * onPause hooks. closeCurrentView removes the view from its parent and then notifies the close
 * listener.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;

public class FunView<T extends FunView<T>> extends View implements IFunView {

	protected boolean isLandscape;
	
	private String mGroupId, mViewId;
	
	private FunSizeAdapter mSizeAdapter;
	private boolean mIsAttached, mIsDetached, mIsCancelable;
	private IFunView.OnFunViewCloseListener mCloseListener;
	
	public FunView(Context context) {
		super(context);
		// doFirst runs during construction, so a subclass override executes before that subclass's
		// own field initializers.
		doFirst();
		init();
	}

	public FunView(Context context, AttributeSet as) {
		super(context, as);
		doFirst();
		init();
	}

	public FunView(Context context, AttributeSet as, int defStyleAttr) {
		super(context, as, defStyleAttr);
		doFirst();
		init();
	}

	private void init(){
		mIsAttached = false;
		mIsDetached = true;
		mIsCancelable = false;	//暂时先将此默认设置为false
		// A default click listener makes the view clickable and consumes taps, logging each one at
		// debug level.
		setOnClickListener(view -> FunLog.d("[FPView] ignore this click, [{0} # {1}]", mGroupId, mViewId));
	}

	//////////////////////////////////
	//  start 视图显示隐藏管理
	/////////////////////////////////
	
	@Override
	public void hideGone() {
		setVisibility(View.GONE);
	}

	@Override
	public void hideInvisible() {
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}
	
	//////////////////////////////////
	//  end 视图显示隐藏管理
	/////////////////////////////////

	//////////////////////////////////
	// start 视图尺寸管理
	/////////////////////////////////
	
	@Override
	public void setSizeAdapter(FunSizeAdapter sizeAdapter) {
		mSizeAdapter = sizeAdapter;
	}

	/** 废弃，由 setDesignSize 取代 */
	@Override
	@Deprecated
	public void setAxureSize(int design_width, int design_height) {
		mSizeAdapter = FunSizeAdapter.obtain(design_width, design_height);
	}

	/**
	 * 根据设计尺寸和方向设置视图尺寸
	 * @param design_width  设计尺寸：宽
	 * @param design_height 设计尺寸：高
	 */
	public void setDesignSize(int design_width, int design_height) {
		// Portrait swaps the pair. For example, setDesignSize(1920, 1080) yields obtain(1920,
		// 1080) in landscape but obtain(1080, 1920) in portrait.
		mSizeAdapter = isLandscape ? FunSizeAdapter.obtain(design_width, design_height) :
				FunSizeAdapter.obtain(design_height, design_width);
	}

	@Override
	public FunSizeAdapter getSizeAdapter() {
		return mSizeAdapter;
	}

	@Override
	public float realScale() {
		// Precondition: a size adapter must first be set by setSizeAdapter, setAxureSize or
		// setDesignSize. Until then mSizeAdapter is null, and the same holds for the delegating
		// methods below.
		return mSizeAdapter.realScale();
	}

	@Override
	public int realSize(float design_size) {
		return mSizeAdapter.realSize(design_size);
	}
	
	@Override
	public float realSizeF(float design_size) {
		return mSizeAdapter.realSizeF(design_size);
	}
	
	@Override
	public int scWidth() {
		return mSizeAdapter.scWidth();
	}
	
	@Override
	public int scHeight() {
		return mSizeAdapter.scHeight();
	}

	//////////////////////////////////
	// end 视图尺寸管理
	/////////////////////////////////
	
	
	//
	// start 视图ID管理
	//
	
	
	@Override
	public String getViewId() {
		// Falls back to the runtime class name when no id is set, including after
		// setGroupAndViewId(g, null).
		if (mViewId == null) mViewId = this.getClass().getName();
		return mViewId;
	}
	
	@Override
	public String getGroupId() {
		return mGroupId;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T setGroupAndViewId(String groupId, String viewId) {
		mGroupId = groupId;
		mViewId = viewId;
		return (T) this;
	}
	
	//
	// end 视图ID管理
	//
	
	
	@Override
	@SuppressWarnings("unchecked")
	public T viewImpl() {
		return (T) this;
	}
	
	@Override
	public void closeCurrentView() {
		// 确保在 UI 线程
		post(() -> {
            final ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
            if (mCloseListener != null) {
                mCloseListener.onClosed(viewImpl());
			}
        });
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public T setCancelable(boolean cancelable) {
		mIsCancelable = cancelable;
		return (T) this;
	}
	
	@Override
	public boolean isCancelable() {
		return mIsCancelable;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public T setOnCloseListener(IFunView.OnFunViewCloseListener listener) {
		mCloseListener = listener;
		return (T) this;
	}
	
	// start ************ 生命周期 ************
	
	@Override
	public boolean isAttached(){
		return mIsAttached;
	}
	
	@Override
	public boolean isDetached(){
		return mIsDetached;
	}
	
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		super.dispatchSaveInstanceState(container);
		// onPause fires only after this view's state has been saved.
		onPause();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FunViewManager.add(this);
		// onAttached runs before the flags flip, so isAttached() inside it still returns false.
		// FunViewGroup uses the opposite order.
		onAttached();
		mIsAttached = true;
		mIsDetached = false;
	}
	
	/**
	 * 可在此预设屏幕方向
	 */
	protected void doFirst() {
		try {
			isLandscape = getContext().getResources().getConfiguration().orientation !=
					Configuration.ORIENTATION_PORTRAIT;
		} catch (Throwable t) {
			isLandscape = true;
			// If reading the configuration fails, isLandscape is set to true and the error is
			// rethrown, which aborts construction.
			throw t;
		}
	}

	protected void onPause() { }
	protected void onAttached() { }
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		FunViewManager.remove(this);
		onDetached();
		mIsAttached = false;
		mIsDetached = true;
	}
	
	protected void onDetached() { }
	// end ************ 生命周期 ************

	@Override
	public boolean canByCleanAllViews() {
		return true;
	}
}
