/*
 * showView builds a new spinner view on the UI thread and hands it to FunViewManager. dismissView
 * closes every attached view that has the notice group and this page id, so one dismiss removes
 * all spinners that repeated shows have added. The design size is fixed at 1334 x 750 whatever the
 * orientation.
 */
package com.obterex.fpsdk.notice.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

/**
 * A spinner over the notice page while it loads, in the notice group, so closing the notice closes
 * it too. It lets touches through to the page's close button.
 */
public final class FPLoadingView extends FunViewGroup<FPLoadingView> {
    private static final String PAGE_ID = "notice-loading";

    private FPLoadingView(Context context) {
        super(context);
        setAxureSize(1334, 750);
        // dismissView matches on this same group and id pair, so both must change together.
        setGroupAndViewId("fp-notice", PAGE_ID);
        // A view that is not cancelable is not closed by the back key; only dismissView or a group
        // close removes it.
        setCancelable(false);
        ImageView spinner = new ImageView(context);
        spinner.setImageResource(FunResUtil.getDrawable("fp_notice_loading"));
        // The rotation pivots on the image's centre and takes 1000 ms per full turn. It repeats
        // forever with a linear interpolator, so the speed stays constant.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        spinner.setAnimation(rotate);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(64), realSize(64));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(spinner, lp);
    }

    public static void showView() {
        // The view is constructed inside the posted task, so it is built on the UI thread;
        // showView then posts once more before attaching it.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPLoadingView(FunSdk.getActivity())));
    }

    public static void dismissView() {
        // The close is posted to the UI thread, so it also runs after any showView that is already
        // queued.
        ThreadUtil.runOnUI(() -> FunViewManager.closeView("fp-notice", PAGE_ID));
    }
}
