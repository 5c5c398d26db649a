/*
 * Builds a full-screen, dimmed confirmation page: a rounded white card holding a title toolbar, a
 * message and a cancel/next button pair, with their texts taken from an FPPageConfig. Both buttons
 * call the optional OnSecConfirmationListener first and then close the page, while the toolbar's
 * close action closes it without calling either callback. setPageContent and setNextView replace
 * the message and the second button's text after construction. The no-config constructor uses a
 * default-built FPPageConfig.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPPageConfig;

public class SecConfirmationView extends FunViewGroup<SecConfirmationView> {
    /**
     * Must be assigned before initView, which reads it for most sizes.
     */
    FunSizeAdapter funSizeAdapter;

    public SecConfirmationView(Context context) {
        super(context);
        // configuration is a private field declared without an initializer, so it is null on
        // entry. The orientation is therefore always read from FunSdk's current activity rather
        // than from the context passed in.
        if (configuration == null) {
            configuration =  FunSdk.getActivity().getResources().getConfiguration();
        }
        // 横屏
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setAxureSize(1332,750);
        }else {
            super.setAxureSize(750,1332);
        }
        funSizeAdapter = getSizeAdapter();
        setGroupAndViewId("platform", "PlatformActivationView");
        initView(context,new FPPageConfig.Builder().build());

    }
    public SecConfirmationView(Context context, FPPageConfig pageConfig) {
        super(context);
        // The adapter follows the design size chosen for the current orientation below.
        // Always null here as well; see the first constructor.
        if (configuration == null) {
            configuration =  FunSdk.getActivity().getResources().getConfiguration();
        }
        // Unlike the first constructor, this one tests for portrait and uses 1334 instead of 1332.
        // An undefined orientation therefore lands on 1334 by 750 here.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334,750);
        }
        funSizeAdapter = getSizeAdapter();
        setGroupAndViewId("platform", "PlatformActivationView");
        initView(context, pageConfig);

    }

    /**
     * tvText and nextView are both assigned in initView, which every constructor runs, so the
     * setters' null checks pass after construction.
     */
    private TextView tvText;

    public void setPageContent(String content) {
        if(tvText != null) tvText.setText(content);
    }

    private Button nextView;

    public void setNextView(String nextView) {
        if(this.nextView != null) this.nextView.setText(nextView);
    }

    private Configuration configuration;

    private void initView(Context context,FPPageConfig pageConfig){
        // -------------- 全屏 配置
        setSupportLayoutRtl(true);
        // Translucent black backdrop covering the whole page behind the card.
        setBackgroundColor(Color.parseColor("#C8000000"));
        setLayoutParams(new  ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        //----------------- 真实内容
        LinearLayout contentView = new LinearLayout(getContext());

        // The card is a fixed 640 design units wide, and its height follows its content.
        RelativeLayout.LayoutParams  lParams = new
                RelativeLayout.LayoutParams(getSizeAdapter().realSize(640),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        contentView.setLayoutParams(lParams);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setPadding(getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30));
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // 设置shape属性
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // 设置圆角弧度
        gradientDrawable.setCornerRadius(getSizeAdapter().realSize(30));
        // 设置按钮的颜色
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        contentView.setBackground(gradientDrawable);
        addView(contentView);

        // 标题栏
        ToolbarView toolbarView = new ToolbarView(getContext(), pageConfig.getTitle(), funSizeAdapter,false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Closing from the toolbar skips the listener, so neither onCancel nor onNext fires on
        // that path.
        toolbarView.setOnClosedListener(v-> closeCurrentView());
        contentView.addView(toolbarView);
        //提示文本
        RelativeLayout.LayoutParams  tvRLParams =  new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tvRLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvText = new TextView(context);
        tvText.setText(pageConfig.getPageContent());
        // Text sizes in this view are set in pixels from realSizeF or realSize, so they follow the
        // design scaling and ignore the user's font-scale setting.
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28));
        tvText.setTextColor(Color.parseColor("#FF303030"));
        tvText.setGravity(Gravity.CENTER);
        tvRLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentView.addView(tvText, tvRLParams);
        FunTvUtil.autoFitMoreLine(tvText,pageConfig.getPageContent(),
                tvRLParams.width,tvRLParams.height);
        LinearLayout layoutContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams llContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                ,funSizeAdapter.realSize(100));
        //设置上边距
        llContent.topMargin = (int) funSizeAdapter.realSizeF(40);
        layoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentView.addView(layoutContainer,llContent);

        //第一个键
        //背景
        GradientDrawable gradientDrawableOne = new GradientDrawable();
        // 设置shape属性
        gradientDrawableOne.setShape(GradientDrawable.RECTANGLE);
        // 设置圆角弧度
        gradientDrawableOne.setCornerRadius(funSizeAdapter.realSize(15));
        // 设置按钮的颜色
        gradientDrawableOne.setColor(Color.parseColor("#FFFFFF"));
        gradientDrawableOne.setStroke(funSizeAdapter.realSize(1), Color.parseColor("#FFF2F2F2"));
        Button nonButton = new Button(context);
        nonButton.setText(pageConfig.getBtnOneText());
        nonButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        nonButton.setTextColor(Color.parseColor("#FFFE6917"));
        // Both buttons are wrap-content with weight 1. Each takes its text width and the remaining
        // row width is split evenly, so labels of different lengths give buttons of different
        // widths.
        LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                funSizeAdapter.realSize(80));
        viewLP.weight = 1;
        nonButton.setBackground(gradientDrawableOne);
        layoutContainer.addView(nonButton,viewLP);

        // onCancel runs before the page closes; without a listener this button only closes it.
        nonButton.setOnClickListener(v -> {
            if(onSecConfirmationListener != null) onSecConfirmationListener.onCancel();
            closeCurrentView();
        });
        //第二个键
        //背景
        GradientDrawable gradientDrawabletwo = new GradientDrawable();
        // 设置shape属性
        gradientDrawabletwo.setShape(GradientDrawable.RECTANGLE);
        // 设置圆角弧度
        gradientDrawabletwo.setCornerRadius(funSizeAdapter.realSize(15));

        // 设置按钮的颜色
        gradientDrawabletwo.setColor(Color.parseColor("#FFFE6917"));
        gradientDrawabletwo.setStroke(-1, Color.BLACK);
        nextView = new Button(context);
        LinearLayout.LayoutParams viewLPTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                funSizeAdapter.realSize(80));
        viewLPTwo.setMarginStart(funSizeAdapter.realSize(20));
        viewLPTwo.weight = 1;
        nextView.setText(pageConfig.getBtnTwoText());
        nextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
        nextView.setTypeface(Typeface.DEFAULT_BOLD);
        nextView.setBackground(gradientDrawabletwo);
        layoutContainer.addView(nextView,viewLPTwo);

        // onNext runs before the page closes, the same order as the first button.
        nextView.setOnClickListener(v -> {
            if(onSecConfirmationListener != null) onSecConfirmationListener.onNext();
            closeCurrentView();
        });
    }

    /**
     * Package-visible and may stay null; every use checks it first.
     */
    OnSecConfirmationListener onSecConfirmationListener;

    public void setOnSecConfirmationListener(OnSecConfirmationListener onSecConfirmationListener) {
        this.onSecConfirmationListener = onSecConfirmationListener;
    }

    /**
     * onCancel is tied to the first, white button and onNext to the second, orange one; the
     * toolbar calls neither.
     */
    public interface OnSecConfirmationListener{
        void onNext();
        /**
         * backed
         */
        void onCancel();
    }

}
