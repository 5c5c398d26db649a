/*
 * Shows a full-screen loading overlay: a faint dark scrim with a rounded dark panel holding a
 * spinning grey icon. showView builds it on the UI thread for FunSdk's activity, hands it to
 * UIManager and fades it in. dismissView, also on the UI thread, asks FunViewManager to close the
 * view with the same group and page id the constructor set.
 */
package com.obterex.sdk.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPLoadingView extends FunViewGroup<FPLoadingView> {
    /**
     * The constructor and dismissView both use this id with the group "fp-user-center", so the two
     * must stay equal for dismissal to find the overlay.
     */
    private static final String PAGE_ID = "fp_usercenter_loading";

    public FPLoadingView(Context context) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH,Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // Not cancelable, unlike FPPrivacyView, which passes true.
        setCancelable(false);
        initView();
    }

    public static void showView() {
        ThreadUtil.runOnUI(()->{
            FPLoadingView loadingView = new FPLoadingView(FunSdk.getActivity());
            UIManager.getInstance().showView(loadingView);
            // The fade runs from alpha 0 to 1 and starts after the view is handed to UIManager.
            loadingView.startAnimation(AnimationUtils.setAlphaAnimation(0, 1));
        });
    }

    public static void dismissView() {
        ThreadUtil.runOnUI(()->{
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
    }

    private void initView() {
        // Alpha 30 hex keeps the backdrop mostly see-through behind the panel.
        setBackgroundColor(Color.parseColor("#30000000"));
        RelativeLayout content = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.setLayoutParams(contentParams);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(getSizeAdapter().realSize(20));
        background.setColor(Color.parseColor(Constant.color.COLOR_LOADING));
        content.setBackground(background);
        content.setPadding(getSizeAdapter().realSize(50), getSizeAdapter().realSize(50), getSizeAdapter().realSize(50), getSizeAdapter().realSize(50));
        addView(content);
        ImageView imageView = new ImageView(getContext());
        ImgLoader.load(Constant.image.IMG_LOADING_GREY).asDrawable().into(imageView);
        // Rotation is started on the icon itself, separate from the fade applied to the whole
        // view.
        imageView.startAnimation(AnimationUtils.setRotateAnimation());
        RelativeLayout.LayoutParams notChangeParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80), getSizeAdapter().realSize(80));
        notChangeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(imageView, notChangeParams);
    }

}
