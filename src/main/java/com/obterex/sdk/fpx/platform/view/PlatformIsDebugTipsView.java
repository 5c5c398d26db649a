/*
 * Shows a small, non-interactive "sandbox:<version>" label in the bottom-end corner of the screen.
 * getInstance caches one static instance for each host activity. showView adds that instance on
 * the UI thread only when it has no parent, and closeCurrentView posts its removal from whatever
 * ViewGroup holds it. setClickable(false) and an onTouchEvent that returns false leave touches
 * unconsumed.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.fpx.core.wrapper.WrapperConfigInternal;

public class PlatformIsDebugTipsView extends FunViewGroup<PlatformIsDebugTipsView> {

    private Configuration configuration;

    /**
     * The activity this instance was built with. getInstance compares it by identity with the
     * current activity.
     */
    private Context hostContext;

    /**
     * Keeps the instance built with the current activity. It is rebuilt, with its orientation
     * canvas, when getInstance sees a different current activity.
     */
    private static PlatformIsDebugTipsView view;

    /**
     * If the activity is recreated, FunSdk.getActivity returns a different object, so the identity
     * check fails and a new instance replaces the cached one in the static field.
     */
    public static PlatformIsDebugTipsView getInstance() {
        if (view == null || view.hostContext != FunSdk.getActivity()) {
            view = new PlatformIsDebugTipsView(FunSdk.getActivity());
        }
        return view;
    }

    /**
     * Private, so instances come only from getInstance, which passes the current activity as the
     * context.
     */
    private PlatformIsDebugTipsView(Context context) {
        super(context);
        hostContext = context;
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }
        setGroupAndViewId("platform", "debugTipsView");
        setCancelable(false);
        setClickable(false);   // taps (and the back key) go through to the game
        initView();
    }

    public static void showView() {
        ThreadUtil.runOnUI(()->{
            PlatformIsDebugTipsView pitv = PlatformIsDebugTipsView.getInstance();
            // A null parent check guards against adding the same instance twice, since adding a
            // view that already has a parent throws IllegalStateException.
            if (pitv.getParent() == null) {
                FunViewManager.showView(pitv);
            }
        });
    }

    @Override
    public void closeCurrentView() {
        // The removal is posted to the view's queue, so it runs later on the UI thread rather than
        // inside the caller. If the parent is not a ViewGroup, or there is no parent, nothing is
        // removed.
        post(()->{
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });

    }

    /**
     * The overlay fills its parent and is transparent. The label box is aligned to the bottom-end
     * with a 20-unit end margin and has a semi-transparent black background with 5-unit rounded
     * corners.
     */
    private void initView(){
        setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        LinearLayout ll = new LinearLayout(this.getContext());
        RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        llLp.setMarginEnd(getSizeAdapter().realSize(20));
        llLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        llLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll.setLayoutParams(llLp);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable llGd = new GradientDrawable();
        llGd.setShape(GradientDrawable.RECTANGLE);
        llGd.setCornerRadius(getSizeAdapter().realSize(5));
        llGd.setColor(Color.parseColor("#88000000"));
        ll.setBackground(llGd);
        addView(ll);
        TextView versionTextView = new TextView(this.getContext());
        versionTextView.setTextColor(Color.WHITE);
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        String sdkVersion = WrapperConfigInternal.getInstance().getFPXBuildVersion(this.getContext());
        // A null or empty build version is shown as "sandbox:unknown".
        versionTextView.setText("sandbox:" + (TextUtils.isEmpty(sdkVersion) ? "unknown" : sdkVersion));
        ll.addView(versionTextView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
