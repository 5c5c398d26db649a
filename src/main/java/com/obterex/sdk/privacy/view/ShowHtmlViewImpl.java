/*
 * Lays out the full-screen web page view: a black strip the height of the display cutout in
 * portrait, a 100-unit top bar with the centered title plus back and close buttons, a thin
 * divider, and the web view filling the rest. setSizeAdapter, called from the base constructor,
 * records the orientation that getCutoutSpaceHeight later checks. The back button walks web
 * history until there is none or an account deletion has been recorded, then closes the view; the
 * close button closes it at once.
 */
package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;
import com.obterex.sdk.privacy_policy.res_global.Version;

final class ShowHtmlViewImpl extends ShowHtmlView {
    /**
     * Set during the base constructor through setSizeAdapter; because it has no initializer of its
     * own, that value survives the rest of construction.
     */
    private boolean isVerScreen;

    protected ShowHtmlViewImpl(Context context, Object[] args) {
        super(context, args);
        Version.print();
    }

    @Override
    protected void onDetached() {
        // Runs the base detach handling, then clears isShow.
        super.onDetached();
        isShow = false;
    }

    @Override
    protected void setSizeAdapter() {
        // Reads the live activity configuration each time rather than a stored copy.
        if (FunSdk.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.isVerScreen = true;
            setAxureSize(750, 1334);
        } else {
            this.isVerScreen = false;
            setAxureSize(1334, 750);
        }
    }

    @Override
    protected void setRootBackground(View rootView) {
        // Opaque white, unlike the translucent popup background.
        rootView.setBackgroundColor(Color.WHITE);
    }

    /**
     * 获取全面屏手机顶部空白栏高度
     */
    private int getCutoutSpaceHeight() {
        // Landscape never reserves cutout space.
        if (!isVerScreen) {
            return 0;
        }
        try {
            // DisplayCutout exists from API 28 (P); older versions get 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Activity activity = FunSdk.getActivity();
                if (null == activity) {
                    return 0;
                }
                // getRootWindowInsets can be null when the decor view is not attached; any
                // resulting exception is caught below, logged and treated as 0.
                DisplayCutout displayCutout = activity
                        .getWindow()
                        .getDecorView()
                        .getRootWindowInsets()
                        .getDisplayCutout();
                if (null == displayCutout) {
                    return 0;
                }
                // Only the top safe inset is used, since the strip sits at the top of the view.
                return displayCutout.getSafeInsetTop();
            }
        } catch (Throwable throwable) {
            Log.w("F+Sdk", "ShowHtmlViewImpl.getCutoutSpaceHeight error", throwable);
        }
        return 0;
    }

    @Override
    protected void initView(Context context, FunWebView webView) {
        View cutoutStatesBarView = new View(context);
        cutoutStatesBarView.setBackgroundColor(0xFF000000);
        cutoutStatesBarView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams headSpaceViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getCutoutSpaceHeight());
        addView(cutoutStatesBarView, headSpaceViewParams);

        /********************** 顶部topbar **********************/
        LinearLayout topBarLayout = new LinearLayout(context);
        topBarLayout.setGravity(Gravity.CENTER);
        topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                realSize(100));
        // Everything in the top area is pushed down by the cutout strip's height.
        topBarLayoutParams.addRule(RelativeLayout.BELOW, cutoutStatesBarView.getId());
        addView(topBarLayout, topBarLayoutParams);

        ImageView privacyLogoImageView = new ImageView(context);
        privacyLogoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams privacyLogoImageViewParams = new LinearLayout.LayoutParams(realSize(208), realSize(57));
        topBarLayout.addView(privacyLogoImageView, privacyLogoImageViewParams);

        // The logo is still loaded but then hidden, as is the divider after it, so only the title
        // shows, centered in the bar.
        ImgLoader.load("android_asset://privacy_policy/fp__logo.png")
                .size(privacyLogoImageViewParams.width, privacyLogoImageViewParams.height)
                .into(privacyLogoImageView);
        privacyLogoImageView.setVisibility(View.GONE);
        //dividingLineView
        View dividingLineView = new View(context);
        dividingLineView.setBackgroundColor(Color.rgb(17, 17, 17));
        LinearLayout.LayoutParams dividingLineViewParams = new LinearLayout.LayoutParams(
                realSize(1),
                realSize(27));
        dividingLineViewParams.leftMargin = realSize(30);
        dividingLineViewParams.rightMargin = realSize(30);
        topBarLayout.addView(dividingLineView, dividingLineViewParams);
        dividingLineView.setVisibility(View.GONE);
        //titleTextView
        TextView titleTextView = new TextView(context);
        // Single line, so a long title cannot make the 100-unit bar grow.
        titleTextView.setSingleLine();
        titleTextView.setIncludeFontPadding(false);
        titleTextView.setTextColor(Color.rgb(17, 17, 17));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topBarLayout.addView(titleTextView, titleTextViewParams);

        //backImageView
        ImageView backImageView = new ImageView(context);
        backImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backImageView.setPadding(realSize(20), realSize(12.5f), realSize(36), realSize(12.5f));
        RelativeLayout.LayoutParams backImageViewParams = new RelativeLayout.LayoutParams(
                realSize(120),
                realSize(60));
        // Start and end alignment swap sides in right-to-left layouts, which the base enables;
        // autoMirrored flips the back arrow to match.
        backImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Sits 25 units below the bar's top; the bar itself starts below the cutout strip, so the
        // cutout height is added.
        backImageViewParams.topMargin = realSize(25) + headSpaceViewParams.height;
        backImageViewParams.setMarginStart(realSize(40));
        addView(backImageView, backImageViewParams);
        ImgLoader.load("android_asset://privacy_policy/fp__back.png")
                .size(backImageViewParams.height)
                .autoMirrored()
                .into(backImageView);

        //closeImageView
        ImageView closeImageView = new ImageView(context);
        closeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int vpadding = realSize(13);
        // Horizontal padding is twice the vertical, 26 by 13 units, which shrinks the icon within
        // its 120 by 60 box.
        closeImageView.setPadding(vpadding * 2, vpadding, vpadding * 2, vpadding);
        RelativeLayout.LayoutParams closeImageViewParams = new RelativeLayout.LayoutParams(
                realSize(120),
                realSize(60));
        closeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeImageViewParams.topMargin = realSize(25) + headSpaceViewParams.height;
        closeImageViewParams.setMarginEnd(realSize(40));
        addView(closeImageView, closeImageViewParams);
        ImgLoader.load("android_asset://privacy_policy/fp__close.png")
                .size(closeImageViewParams.height)
                .into(closeImageView);

        /********************** 顶部topbar结束 **********************/


        /******* web页面 *******/
        //分割线
        View divider = new View(context);
        divider.setId(FunResUtil.generateViewId());
        divider.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams focusoutViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                realSize(2));
        // The top margin is the bar height plus the cutout height, so the divider lies right under
        // the bar; the web view is placed below it and fills the remaining height.
        focusoutViewParams.topMargin = realSize(100) + headSpaceViewParams.height;
        addView(divider, focusoutViewParams);


        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webViewLayoutParams.addRule(RelativeLayout.BELOW, divider.getId());
        addView(webView, webViewLayoutParams);


        backImageView.setOnClickListener(view -> {
            // Goes back only while history exists and no account deletion has been recorded; after
            // a recorded deletion, the back button closes the view instead.
            if (webView.canGoBack() &&
                    !DeleteCallbackManager.getInstance().getDeleteAccountSuccessState()) {
                webView.goBack();
            } else {
                closeCurrentView();
            }
        });
        closeImageView.setOnClickListener(v -> closeCurrentView());

        titleTextView.setText(mTitleText);
        // The page is loaded last, after the title is set and the web view is in the layout.
        webView.loadUrl(mHtmlPath);
    }


}
