/*
 * Builds a dialog that cannot be cancelled and tells the user about account deletion. The
 * constructor reads the activity's orientation, picks the matching setAxureSize pair and then
 * calls initView. initView draws a white rounded panel with a title, a top and a bottom divider, a
 * tips text between the dividers, and a confirm button that closes the view. The static isShow
 * flag is set in onAttached and cleared in onDetached, so other code can ask whether the dialog is
 * on screen. All texts come from FunResUtil.getString resource keys.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;

public class ChannelDeleteAccountTipsView extends FunViewGroup<ChannelDeleteAccountTipsView> {
    private static final String GID = FPPrivacy.VIEW_GROUP;
    private static final String VID = ChannelDeleteAccountTipsView.class.getName();
    /**
     * This flag is static and shared by every instance, so it reflects the latest attach or detach
     * of any of them.
     */
    private static boolean isShow = false;
    private Configuration configuration;

    public ChannelDeleteAccountTipsView(Context context) {
        super(context);
        setCancelable(false);
        setGroupAndViewId(GID, VID);

        // The orientation is read once, at construction. initView depends on configuration being
        // set, so this assignment must stay before the initView call.
        configuration = FunSdk.getActivity().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
        initView(context);
    }

    protected void initView(Context context) {
        // The panel is realSize(640) by realSize(720) in portrait and realSize(920) by
        // realSize(600) in landscape. Every child below is sized or aligned against dialogBg.
        int width = 0, height = 0;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = realSize(640);
            height = realSize(720);
        } else {
            width = realSize(920);
            height = realSize(600);
        }

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
        bgDrawable.setColor(Color.parseColor("#FFFFFF"));

        View dialogBg = new View(context);
        dialogBg.setId(FunResUtil.generateViewId());

        RelativeLayout.LayoutParams lpd = new RelativeLayout.LayoutParams(width, height);
        lpd.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogBg.setBackground(bgDrawable);
        addView(dialogBg, lpd);

        TextView tv_popupTitle = new TextView(context);
        tv_popupTitle.setId(FunResUtil.generateViewId());
        tv_popupTitle.setIncludeFontPadding(false);
        tv_popupTitle.setTextColor(Color.parseColor("#111111"));
        tv_popupTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv_popupTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tv_popupTitle.setGravity(Gravity.CENTER);
        // The title is realSize(80) tall and aligned to the panel's top. The top divider's
        // topMargin of realSize(80) therefore places that divider directly under the title.
        RelativeLayout.LayoutParams tv_popupTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSize(80));
        tv_popupTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_popupTitleParams.addRule(RelativeLayout.ALIGN_TOP, dialogBg.getId());
        addView(tv_popupTitle, tv_popupTitleParams);
        tv_popupTitle.setText(FunResUtil.getString("fp_privacy_policy__delete_account_tips"));

        View line0 = new View(context);
        line0.setId(FunResUtil.generateViewId());
        line0.setBackgroundColor(Color.rgb(0xe1, 0xe1, 0xe1));
        RelativeLayout.LayoutParams line0Params = new RelativeLayout.LayoutParams(width, realSize(1));
        line0Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        line0Params.addRule(RelativeLayout.ALIGN_TOP, dialogBg.getId());
        line0Params.topMargin = realSize(80);
        addView(line0, line0Params);

        View line1 = new View(context);
        line1.setId(FunResUtil.generateViewId());
        line1.setBackgroundColor(Color.rgb(0xe1, 0xe1, 0xe1));
        RelativeLayout.LayoutParams line1Params = new RelativeLayout.LayoutParams(width, realSize(1));
        line1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        line1Params.addRule(RelativeLayout.ALIGN_BOTTOM, dialogBg.getId());
        // A bottom margin of realSize(109) equals the confirm button's height, so this divider
        // sits right on top of the button.
        line1Params.bottomMargin = realSize(109);
        addView(line1, line1Params);

        TextView tv_confirm = new TextView(context);
        tv_confirm.setId(FunResUtil.generateViewId());
        tv_confirm.setIncludeFontPadding(false);
        tv_confirm.setTextColor(Color.parseColor("#FF5A00"));
        // The confirm text size is given in pixels from realSizeF(34), while the title uses 16
        // dip, so the two scale differently.
        tv_confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(34));
        tv_confirm.setGravity(Gravity.CENTER);
        // The button takes about half of the panel width less one divider. For example, if
        // realSize left 640 and 1 unchanged, the width would be (640 - 1) / 2 = 319 after integer
        // division.
        RelativeLayout.LayoutParams tv_confirmParams = new RelativeLayout.LayoutParams((width - realSize(1)) / 2, realSize(109));
        tv_confirmParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_confirmParams.addRule(RelativeLayout.ALIGN_BOTTOM, dialogBg.getId());
        addView(tv_confirm, tv_confirmParams);
        tv_confirm.setText(FunResUtil.getString("fp_privacy_policy__confirm"));

        TextView tv_privacyTips = new TextView(context);
        tv_privacyTips.setId(FunResUtil.generateViewId());
        tv_privacyTips.setIncludeFontPadding(false);
        tv_privacyTips.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        tv_privacyTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        tv_privacyTips.setLineSpacing(realSize(15), 1.0f);
        tv_privacyTips.setLinkTextColor(Color.rgb(0x66, 0x8e, 0xce));
        tv_privacyTips.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod lets clickable spans in this text react to taps. The transparent
        // highlight hides the pressed-state background.
        tv_privacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = realSize(50);
        tv_privacyTips.setPadding(padding, padding, padding, 0);
        RelativeLayout.LayoutParams tv_privacyTipsParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_privacyTipsParams.addRule(RelativeLayout.ALIGN_LEFT, dialogBg.getId());
        tv_privacyTipsParams.addRule(RelativeLayout.BELOW, line0.getId());
        // The tips view is stretched between the two dividers. It has realSize(50) of padding on
        // the left, top and right and none at the bottom.
        tv_privacyTipsParams.addRule(RelativeLayout.ABOVE, line1.getId());
        addView(tv_privacyTips, tv_privacyTipsParams);

        setPrivacyText(tv_privacyTips);

        // Confirm is the only control in this view that calls closeCurrentView.
        tv_confirm.setOnClickListener(v -> closeCurrentView());
    }

    private void setPrivacyText(TextView textView) {
        String str = "fp_privacy_policy__delete_account_tips_content";
        textView.setText(FunResUtil.getString(str));
    }

    @Override
    protected final void onAttached() {
        // isShow is set before super.onAttached runs and cleared before super.onDetached runs.
        isShow = true;
        super.onAttached();
    }

    @Override
    protected final void onDetached() {
        isShow = false;
        super.onDetached();
    }

    public static boolean isShow() {
        return isShow;
    }
}
