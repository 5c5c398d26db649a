/*
 * Builds a centred, non-cancelable dialog that reports a failed guest login and offers one action
 * button. The constructor fixes the design canvas from the activity's orientation, then initView
 * assembles the whole view tree in code: a rounded white card holding a title row flanked by two
 * images, a message and a button. A click on the button goes only to the listener stored by the
 * overridden setOnClickListener, so a caller learns of the button press rather than of a tap on
 * the dialog itself.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.HashMap;
import java.util.Map;

public class GuestLoginErrorView extends FunViewGroup<GuestLoginErrorView> {
    private Configuration configuration;
    private OnClickListener listener;

    public GuestLoginErrorView(Context context) {
        super(context);
        setSupportLayoutRtl(true);

        // The field is still null at this point in construction, so the orientation is always read
        // from the current activity's resources.
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // The design canvas is swapped with orientation: 750 by 1334 in portrait and 1334 by 750
        // in landscape. Every realSize value below is measured against this canvas.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }
        setGroupAndViewId("platform", "PlatformActivationView");

        setCancelable(false);
        initView();
    }


    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        // Minus one is MATCH_PARENT for both dimensions, so the transparent root fills its parent
        // and the card is centred inside it.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        LinearLayout dialogBg = new LinearLayout(getContext());
        // The card is 600 design units wide and wraps its height; CENTER_IN_PARENT keeps it in the
        // middle of the root.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(600), LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogBg.setLayoutParams(rl);

        dialogBg.setOrientation(LinearLayout.VERTICAL);
        dialogBg.setPadding(getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30));
        dialogBg.setGravity(Gravity.CENTER_VERTICAL);

        // A white rectangle with rounded corners and a thin black border serves as the card
        // background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getSizeAdapter().realSize(30));
        drawable.setColor(Color.parseColor("#FFFFFF"));
        drawable.setStroke(getSizeAdapter().realSize(2), Color.BLACK);
        dialogBg.setBackground(drawable);
        addView(dialogBg);

        RelativeLayout toolbarView = new RelativeLayout(getContext());
        toolbarView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dialogBg.addView(toolbarView);

        TextView tvNameGuest = new TextView(getContext());
        tvNameGuest.setId(FunResUtil.generateViewId());
        tvNameGuest.setText(FunResUtil.getString("fpx_guest_login_fail_title"));
        tvNameGuest.setGravity(Gravity.CENTER);
        tvNameGuest.setTextColor(Color.parseColor("#FF303030"));
        tvNameGuest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tvNameGuest.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams rlTvNameGuest = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlTvNameGuest.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolbarView.addView(tvNameGuest, rlTvNameGuest);

        ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams rlLeft = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70), getSizeAdapter().realSize(12));
        // START_OF and END_OF are used instead of left and right, so with RTL support turned on
        // the two images stay on the correct sides of the title in either direction. Both sides
        // rely on the title having a generated id.
        rlLeft.addRule(RelativeLayout.START_OF, tvNameGuest.getId());
        rlLeft.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLeft.setMarginEnd(getSizeAdapter().realSize(12));
        toolbarView.addView(imageView, rlLeft);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_left.png").into(imageView);


        ImageView imageView1 = new ImageView(getContext());
        RelativeLayout.LayoutParams rlRight = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70), getSizeAdapter().realSize(12));
        rlRight.addRule(RelativeLayout.END_OF, tvNameGuest.getId());
        rlRight.addRule(RelativeLayout.CENTER_VERTICAL);
        rlRight.setMarginStart(getSizeAdapter().realSize(12));
        toolbarView.addView(imageView1, rlRight);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_right.png").into(imageView1);

        TextView contentError = new TextView(getContext());
        contentError.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentError.setPadding(getSizeAdapter().realSize(10), getSizeAdapter().realSize(30), getSizeAdapter().realSize(10), getSizeAdapter().realSize(30));
        contentError.setGravity(Gravity.CENTER);
        // The connectivity message is shown when that resource string is non-empty. Otherwise the
        // text falls back to the generic guest-login failure content.
        if (TextUtils.isEmpty(FunResUtil.getString("fp_account_ui__internet_is_conn"))) {
            contentError.setText(FunResUtil.getString("fpx_guest_login_fail_content"));
        } else {
            contentError.setText(FunResUtil.getString("fp_account_ui__internet_is_conn"));
        }
        contentError.setTextColor(Color.parseColor("#FF333333"));
        contentError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dialogBg.addView(contentError);

        TextView onNext = new TextView(getContext());
        LinearLayout.LayoutParams rlNext = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getSizeAdapter().realSize(81));
        rlNext.topMargin = getSizeAdapter().realSize(30);
        onNext.setGravity(Gravity.CENTER);
        onNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        onNext.setText(FunResUtil.getString("fpx_guest_login_fail_button"));
        onNext.setTextColor(Color.parseColor("#FFFFFFFF"));
        // The button is drawn in its enabled colour; this is the only call, and it always passes
        // true.
        refreshButtonDrawable(onNext, true);
        dialogBg.addView(onNext, rlNext);

        // The map is built here but never passed on. The click is forwarded only when a listener
        // has been set, so before that the button does nothing.
        onNext.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            map.put("type", ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.socialName);

            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Builds a fresh rounded background each time it is called: orange when enabled and a pale
     * orange when not, with a 15 design-unit corner radius.
     */
    private void refreshButtonDrawable(View buttonView, boolean buttonEnable) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getSizeAdapter().realSize(15));
        drawable.setColor(Color.parseColor(buttonEnable ? "#FE6917" : "#FFC3A2"));
        buttonView.setBackground(drawable);
    }


    /**
     * The view does not register itself as clickable here. The listener is only kept in a field,
     * and the button lambda invokes it with the button as its argument.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
