/*
 * Shows a payment-failure dialog. showView builds it on the UI thread from the current SDK
 * activity and hands it to FunViewManager. The constructor picks a design size from the screen
 * orientation, then initView assembles a centered white card holding a decorated title, the
 * caller's message and one button whose click calls closeCurrentView. Sizes are design values
 * converted through getSizeAdapter().realSize, and refreshButtonDrawable supplies the button's
 * rounded background.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;

public class PlatformPayErrorView extends FunViewGroup<PlatformPayErrorView> {

    /**
     * Orientation source for choosing the design size; it has no initializer, so the constructor
     * fills it from the SDK activity's resources.
     */
    private Configuration configuration;
    private String message;

    public PlatformPayErrorView(Context context, String message){
        super(context);
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // The design size is set before initView lays out the card: 750 by 1334 in portrait, and
        // 1334 by 750 for any other orientation value, landscape or undefined alike.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }

        setGroupAndViewId("platform", "PlatformPayErrorView");
        // Cancel is turned off, so the button's click handler is the close path this class
        // provides.
        setCancelable(false);

        // message must be stored before initView, which puts it straight into the body text.
        this.message = message;
        initView();
    }

    /**
     * Creating the view inside runOnUI keeps construction and showing on the UI thread, whatever
     * thread reports the failure; the lambda captures message unchanged.
     */
    public static void showView(final String message){
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new PlatformPayErrorView(FunSdk.getActivity(), message)));
    }

    private void initView() {
        // The root is transparent and fills its parent, so only the card shows; the card is 600
        // design units wide, centered by CENTER_IN_PARENT, padded 30 on every side, white with
        // 30-unit corners and a 2-unit black outline.
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout parent = new LinearLayout(getContext());
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(600.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        parentParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        parent.setLayoutParams(parentParams);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setPadding(getSizeAdapter().realSize(30.0F), getSizeAdapter().realSize(30.0F),
                getSizeAdapter().realSize(30.0F), getSizeAdapter().realSize(30.0F));
        parent.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable parentDrawable = new GradientDrawable();
        parentDrawable.setShape(GradientDrawable.RECTANGLE);
        parentDrawable.setCornerRadius(getSizeAdapter().realSize(30.0F));
        parentDrawable.setColor(Color.parseColor("#FFFFFF"));
        parentDrawable.setStroke(getSizeAdapter().realSize(2.0F), Color.BLACK);
        parent.setBackground(parentDrawable);
        addView(parent);

        RelativeLayout titleLayout = new RelativeLayout(getContext());
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(titleLayout);

        TextView title = new TextView(getContext());
        // The title needs a generated id because both decoration images are placed START_OF or
        // END_OF it.
        title.setId(FunResUtil.generateViewId());
        title.setText(FunResUtil.getString("fpx_pay_fail_title"));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#FF303030"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleLayout.addView(title, titleParams);

        // Decorations on both sides of the title
        ImageView left = new ImageView(getContext());
        // Each decoration is 70 by 12 units, vertically centered, with a 12-unit gap to the title;
        // start and end rules swap the pair's sides in right-to-left layouts.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70.0F), getSizeAdapter().realSize(12.0F));
        leftParams.addRule(RelativeLayout.START_OF, title.getId());
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftParams.setMarginEnd(getSizeAdapter().realSize(12.0F));
        titleLayout.addView(left, leftParams);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_left.png").into(left);

        ImageView right = new ImageView(getContext());
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70.0F), getSizeAdapter().realSize(12.0F));
        rightParams.addRule(RelativeLayout.END_OF, title.getId());
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightParams.setMarginStart(getSizeAdapter().realSize(12.0F));
        titleLayout.addView(right, rightParams);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_right.png").into(right);

        TextView msg = new TextView(getContext());
        msg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The body spans the card width with 10-unit side and 30-unit vertical padding, centered
        // so short and wrapped messages sit in the middle.
        msg.setPadding(getSizeAdapter().realSize(10.0F), getSizeAdapter().realSize(30.0F), getSizeAdapter().realSize(10.0F), getSizeAdapter().realSize(30.0F));
        msg.setGravity(Gravity.CENTER);
        msg.setText(message);
        msg.setTextColor(Color.parseColor("#FF333333"));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent.addView(msg);

        TextView button = new TextView(getContext());
        // Full card width, 75 units tall, 30 units below the message.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSizeAdapter().realSize(75.0F));
        buttonParams.topMargin = getSizeAdapter().realSize(30.0F);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setText(FunResUtil.getString("fpx_pay_fail_button"));
        button.setTextColor(Color.parseColor("#FFFFFFFF"));
        refreshButtonDrawable(button, true);
        parent.addView(button, buttonParams);

        button.setOnClickListener(v -> closeCurrentView());
    }

    /**
     * Builds a rounded rectangle with 15-unit corners: isSatisfied true gives #FE6917, false gives
     * #FFC3A2; initView passes true.
     */
    private void refreshButtonDrawable(View v, boolean isSatisfied) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(getSizeAdapter().realSize(15.0F));
        int color = isSatisfied ? Color.parseColor("#FE6917") : Color.parseColor("#FFC3A2");
        d.setColor(color);
        v.setBackground(d);
    }

}
