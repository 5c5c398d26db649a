/*
 * Shows a banner greeting the logged-in user that slides down from the top, with an icon, a
 * message holding the user name and a switch button. The int showView overload turns a login type
 * into a bundled icon path via getIcon, while the String overload uses the given value as the icon
 * source directly. initView schedules closeCurrentView on mHandler after three seconds; the button
 * cancels that, closes the banner and calls logout(null). The overridden closeCurrentView starts
 * the upward slide before the base close runs.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;
import com.obterex.sdk.img_loader.ImgLoader;

public class PlatformTipsView extends FunViewGroup<PlatformTipsView> {
    /**
     * Bound to the constructing thread's looper, the UI thread when built through showView; it
     * holds the timed close, which the button clears so it cannot fire after a manual close.
     */
    private final Handler mHandler = new Handler();

    /**
     * Shared setup for both public constructors: design size from the inherited isLandscape flag,
     * RTL layout support on, cancel off so only the timer or button closes the banner.
     */
    private PlatformTipsView(Context context) {
        super(context);
        if (isLandscape){
            setAxureSize(1334,750);
        }else {
            setAxureSize(750,1334);
        }
        setGroupAndViewId("platform", "tipsView");
        setSupportLayoutRtl(true);
        setCancelable(false);
    }

    /**
     * Resolves the login type to an asset path first; unlisted types get the guest icon.
     */
    public PlatformTipsView(Context context, int loginType, String userName) {
        this(context, getIcon(loginType), userName);
    }

    public PlatformTipsView(Context context, String snsType, String userName) {
        this(context);
        // A null or empty userName is replaced by the localized guest label before initView
        // shortens it.
        if (TextUtils.isEmpty(userName)) {
            userName = FunResUtil.getString("fpx_fp_login_guest");
        }
        initView(snsType, userName);
    }

    public static void showView(final int loginType, final String userName) {
        // The banner is shown first, then given the slide-in animation from above.
        ThreadUtil.runOnUI(() -> {
            final PlatformTipsView platformTipsView = new PlatformTipsView(FunSdk.getActivity(), loginType, userName);
            FunViewManager.showView(platformTipsView);
            platformTipsView.startAnimation(inFromTopAnimation(FunSdk.getActivity()));
        });
    }

    public static void showView(final String snsType, final String userName) {
        ThreadUtil.runOnUI(() -> {
            final PlatformTipsView platformTipsView = new PlatformTipsView(FunSdk.getActivity(), snsType, userName);
            FunViewManager.showView(platformTipsView);
            platformTipsView.startAnimation(inFromTopAnimation(FunSdk.getActivity()));
        });
    }

    private void initView(String iconUrl, String userName) {
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The banner is centered horizontally, 60 units below the top with 25-unit side margins
        // and 20-unit padding on a light grey rounded background; the root only wraps its height.
        LinearLayout mainContainer = new LinearLayout(getContext());
        int parentPad = realSize(20.0F);
        mainContainer.setPadding(parentPad, parentPad, parentPad, parentPad);
        mainContainer.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 5.0F));
        backgroundDrawable.setColor(Color.parseColor("#F9F9F9"));
        mainContainer.setBackground(backgroundDrawable);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int leftPadding = realSize(25.0F);
        layoutParams.setMargins(leftPadding, realSize(60.0F), leftPadding, 0);
        mainContainer.setLayoutParams(layoutParams);
        addView(mainContainer);

        ImageView icon = new ImageView(getContext());
        icon.setId(FunResUtil.generateViewId());
        mainContainer.addView(icon, new LinearLayout.LayoutParams(realSize(60.0F), realSize(60.0F)));
        ImgLoader.load(iconUrl).into(icon);

        TextView msg = new TextView(getContext());
        msg.setId(FunResUtil.generateViewId());
        msg.setSingleLine();
        msg.setGravity(Gravity.CENTER);
        // Width stays between 370 and 850 units on one line with an end ellipsis; left-to-right
        // direction keeps the text order fixed even in RTL layouts.
        msg.setMinWidth(realSize(370.0F));
        msg.setMaxWidth(realSize(850.0F));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        msg.setTypeface(Typeface.DEFAULT_BOLD);
        msg.setTextColor(Color.parseColor("#14171A"));
        msg.setTextDirection(TextView.TEXT_DIRECTION_LTR);
        msg.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.weight = 1F;
        textParams.setMarginStart(realSize(15.0F));
        textParams.setMarginEnd(realSize(30.0F));
        mainContainer.addView(msg, textParams);
        // Shorten long names, then put the name in place of "%" in the localized text
        String userNameText = userName.length() > 18 ? userName.substring(0, 15) + "..." : userName;
        // Example: a 20-character name becomes its first 15 characters plus "...", 18 in all;
        // names up to 18 pass unchanged. String.replace substitutes every "%" in the text.
        msg.setText(FunResUtil.getString("fpx_fp_login_tips_success").replace("%", userNameText));

        TextView button = new TextView(getContext());
        button.setSingleLine();
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setTextColor(Color.WHITE);
        int p = realSize(10.0F);
        // The button is fixed at 90 units wide, and autoFitText receives that same width to fit
        // the switch label.
        int maxWidth = realSize(90.0F);
        button.setPadding(p, p, p, p);
        mainContainer.addView(button, new LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        button.setOnClickListener(v -> {
            // Clearing all pending messages cancels the timed close before closing by hand.
            mHandler.removeCallbacksAndMessages(null);
            closeCurrentView();
            PlatformWrapperExternal.getInstance().logout(null);
        });
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setShape(GradientDrawable.RECTANGLE);
        buttonBackground.setCornerRadius(DensityUtil.dip2px(getContext(), 3.0F));
        buttonBackground.setColor(Color.parseColor("#FE6917"));
        button.setBackground(buttonBackground);
        FunTvUtil.autoFitText(button, FunResUtil.getString("fpx_fp_login_switch"), maxWidth, scHeight());

        // Auto-dismiss after three seconds
        mHandler.postDelayed(PlatformTipsView.this::closeCurrentView, 3000L);
    }

    /**
     * Both timed and button closes pass here, so each starts the 500 ms slide upward before the
     * base class closes the view.
     */
    @Override
    public void closeCurrentView() {
        startAnimation(outToTopAnimation(getContext()));
        super.closeCurrentView();
    }

    /**
     * Codes 10, 11, 13, 16, 18, 20, 101, 102 and 114 map to their own assets; any other value,
     * zero or negative included, returns the guest icon.
     */
    private static String getIcon(int loginType) {
        switch (loginType) {
            case 10:
                return "android_asset://fp_platform/fp__login_type_facebook.png";
            case 11:
                return "android_asset://fp_platform/fp__login_type_wechat.png";
            case 13:
                return "android_asset://fp_platform/fp__login_type_google.png";
            case 16:
                return "android_asset://fp_platform/fp__login_type_tw.png";
            case 18:
                return "android_asset://fp_platform/fp__login_type_line.png";
            case 20:
                return "android_asset://fp_platform/fp__login_type_qq.png";
            case 101:
                return "android_asset://fp_platform/fp__login_type_phone.png";
            case 102:
                return "android_asset://fp_platform/fp__login_type_email.png";
            case 114:
                return "android_asset://fp_platform/fp__login_type_pwd.png";
            default:
                return "android_asset://fp_platform/fp__login_type_guest.png";
        }
    }

    public static int getScreenHeight(Context context) {
        // Display height in pixels, used as slide distance so the banner starts or ends fully
        // above the screen.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Animation inFromTopAnimation(Context context) {
        // Moves the view from one screen height above its place down to it over 500 ms;
        // setFillAfter holds the end position.
        Animation inFromTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -getScreenHeight(context),
                Animation.ABSOLUTE, 0.0f
        );
        inFromTop.setFillAfter(true);
        inFromTop.setDuration(500);
        inFromTop.setRepeatMode(Animation.INFINITE);
        return inFromTop;
    }

    public static Animation outToTopAnimation(Context context) {
        // Slides from the current position to one screen height above, held there by setFillAfter
        // so it does not snap back while closing.
        Animation outToTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -getScreenHeight(context)
        );
        outToTop.setFillAfter(true);
        outToTop.setDuration(500);
        outToTop.setRepeatMode(Animation.INFINITE);
        return outToTop;
    }

}
