/*
 * Base for centered account-center panels built on FunViewGroup. The constructor turns on RTL
 * support and cancelability and picks a design size from the orientation, then pads the view away
 * from a screen notch once the notch info arrives. Subclasses implement initView and call
 * createView to get a centered white rounded card, whose inner RelativeLayout holds their content;
 * hideKeyBoard and onClickEvent are small helpers for them.
 */
package com.obterex.sdk.account.view.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

public abstract class FPCenterBaseView<T extends FunViewGroup<T>> extends FunViewGroup<T>
{
	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;

	private final InputMethodManager manager;
	public FPCenterBaseView(Context context)
	{
		super(context);
		setSupportLayoutRtl(true);
		manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		setCancelable(true);
		/***刘海屏适配***/
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			super.setAxureSize(1332, 750);
		}else{
			super.setAxureSize(750, 1332);
		}
		boolean isRota = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The callback pads only when a notch is reported, and it uses only the first rect:
		// landscape pads both sides by that rect's right edge, and portrait pads the top by its
		// height, so a rect with top 0 and bottom 80 gives a top padding of 80.
		NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), notchSizeInfo -> {
			if (notchSizeInfo.hasNotch){
				Rect rct = notchSizeInfo.notchRects.get(0);
				if (isRota){ setPadding(rct.right, 0, rct.right, 0); }
				else { setPadding(0, Math.abs(rct.top - rct.bottom), 0, 0); }
			}
		});
		/***刘海屏适配***/
	}
	public RelativeLayout createView(int width, int  height){
		RelativeLayout relativeLayoutBg = new RelativeLayout(getContext());
		relativeLayoutBg.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		addView(relativeLayoutBg);
		LinearLayout linearLayout = new LinearLayout(getContext());
		// Only positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through
		// unchanged, so createView(600, -2) scales the width and keeps the height wrapping.
		width = width > 0? getSizeAdapter().realSize(width) : width;
		height = height > 0? getSizeAdapter().realSize(height) : height;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.setLayoutParams(layoutParams);
		relativeLayoutBg.addView(linearLayout, layoutParams);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(FunSizeAdapter.obtain(1332, 750).realSize(30.0F));
		gd.setColor(Color.WHITE);
		gd.setStroke(FunSizeAdapter.obtain(1332, 750).realSize(30.0F), 0xFFFFFFFF);
		linearLayout.setBackground(gd);
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		linearLayout.addView(relativeLayout);
		return relativeLayout;
	}
	public abstract void initView(Context context);
	public void onClickEvent(View.OnClickListener listener, View v){
		if (listener != null){
			listener.onClick(v);
		}
	}

	public void hideKeyBoard(View v){
		// Any Throwable is swallowed, including the one a null view causes, so a failed hide never
		// reaches the caller.
		try{
			if (manager != null) {
				manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch (Throwable e){}
	}

}
