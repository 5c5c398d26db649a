/*
 * Builds and shows a modal confirmation card with a message and two buttons, drawn over a
 * translucent backdrop and registered under the "fp-user-center" group with its own page id. The
 * static showView switches to the UI thread and builds the dialog against the SDK's current
 * activity. It fills the three texts through the chainable setters and hands the dialog to
 * UIManager for display. Either button first notifies the optional OnDialogClickListener and then
 * closes the page by the same group and page id the constructor registered, so those two strings
 * must stay in step.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.callback.OnDialogClickListener;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * The self-referencing type parameter lets a subclass's setters return the subclass type, so
 * chained calls keep the subclass methods available.
 */
public class FPNoTitleDialog<T extends FPNoTitleDialog<T>> extends FunViewGroup<T> {

    private static final String PAGE_ID = "fp-dialog2";
    /**
     * Converts design-unit sizes to pixels; it is read once in the constructor and then used by
     * every size in initView.
     */
    FunSizeAdapter funSizeAdapter;
    /// 内容
    private TextView contentTxt;
    private TextView okButton;
    private TextView cancelButton;
    // 事件监听
    private OnDialogClickListener listener;

    /**
     * The design size is 1332 by 750 in landscape and 750 by 1332 otherwise, and the adapter is
     * fetched only after that call. The listener must also be stored before initView, because the
     * button handlers built there read this field when clicked.
     */
    public FPNoTitleDialog(Context context, OnDialogClickListener listener) {
        super(context);
        setSupportLayoutRtl(true);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setAxureSize(1332, 750);
        }else {
            super.setAxureSize(750, 1332);
        }
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = getSizeAdapter();
        this.listener = listener;
        // 可传入点击区域销毁对话框
        setCancelable(true);
        initView();
    }

    /**
     * 切换到当前视图
     *
     * @param contentText 内容
     * @param okText      OK键名称
     * @param cancelText  Cancel键名称
     * @param listener    点击事件
     */
    public static void showView(String contentText, String okText, String cancelText, OnDialogClickListener listener) {
        // Construction happens inside the UI-thread block because it creates views. The raw type
        // is used here, so the chained setters return the plain dialog type.
        ThreadUtil.runOnUI(() -> {
            FPNoTitleDialog contentDialog = new FPNoTitleDialog(FunSdk.getActivity(), listener);
            contentDialog.setContentText(contentText).setOkText(okText).setCancelText(cancelText);
            UIManager.getInstance().showView(contentDialog);
        });
    }

    private void initView() {
        /// 窗口
        setBackgroundColor(Color.parseColor("#90000000"));
        /// 内容布局
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Sizes in this method are design units passed through realSize, so the card is 580 units
        // wide with 34/30 units of padding and grows in height with its content.
        layout.setPadding(funSizeAdapter.realSize(34) , funSizeAdapter.realSize(30), funSizeAdapter.realSize(34) ,funSizeAdapter.realSize(30));
        RelativeLayout.LayoutParams llContainerLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580), RelativeLayout.LayoutParams.WRAP_CONTENT);
        llContainerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(layout, llContainerLp);
        ///layout-shape
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(30));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        gradientDrawable.setStroke(funSizeAdapter.realSize(2), Color.BLACK);
        layout.setBackground(gradientDrawable);
        /// 内容
        contentTxt = new TextView(getContext());
        contentTxt.setPadding(0, funSizeAdapter.realSize(50) , 0 ,0);
        contentTxt.setGravity(Gravity.CENTER);
        contentTxt.setTextColor(Color.parseColor("#FF666666"));
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // LinkMovementMethod makes clickable spans in a styled content text respond to taps; plain
        // strings show no difference.
        contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(contentTxt);
        /// 按钮布局
        LinearLayout layerDiff = new LinearLayout(getContext());
        layerDiff.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams llContentLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(81));
        llContentLP.setMargins(funSizeAdapter.realSize(34) , funSizeAdapter.realSize(50), funSizeAdapter.realSize(34), 0);
        layout.addView(layerDiff,llContentLP);
        /// layout->cancel键
        cancelButton = new TextView(getContext());
        // Both buttons start as match-parent with weight 1, so the negative leftover is split
        // evenly. In a row of width W each first claims W, the shortfall of W is shared equally,
        // and each ends up about W/2 before margins.
        LinearLayout.LayoutParams tvCancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvCancelLp.weight = 1;
        tvCancelLp.setMarginEnd(funSizeAdapter.realSize(30));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelButton.setTextColor(Color.parseColor("#FF999999"));
        GradientDrawable gradientDrawableCancelButton = new GradientDrawable();
        gradientDrawableCancelButton.setShape(GradientDrawable.RECTANGLE);
        gradientDrawableCancelButton.setCornerRadius(funSizeAdapter.realSize(10));
        gradientDrawableCancelButton.setColor(Color.parseColor("#FFFFFFFF"));
        gradientDrawableCancelButton.setStroke(funSizeAdapter.realSize(2), Color.parseColor("#FFC3C3C3"));
        cancelButton.setBackground(gradientDrawableCancelButton);
        // The listener's onCancel runs before the page is closed; with a null listener the button
        // only closes the page.
        cancelButton.setOnClickListener(view -> {
            if(listener != null) listener.onCancel();
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
        layerDiff.addView(cancelButton, tvCancelLp);

        /// layout->confirm键
        okButton = new TextView(getContext());
        LinearLayout.LayoutParams tvConfirmLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(81));
        tvConfirmLp.weight = 1;
        tvConfirmLp.setMarginStart(funSizeAdapter.realSize(30));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Unlike cancel's GradientDrawable, the confirm button's background is a packaged asset
        // image loaded as a drawable.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(okButton);
        okButton.setTextColor(Color.parseColor("#FFFFFFFF"));
        okButton.setGravity(Gravity.CENTER);
        okButton.setOnClickListener(view -> {
            // 监听
            if(listener != null) listener.onConfirm();
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
        layerDiff.addView(okButton, tvConfirmLp);

    }

    /**
     *
     * 设置内容
     * @param text {@link CharSequence}
     * @return {@link T}
     */
    public T setContentText(CharSequence text){
        // contentTxt and both buttons are created in initView, which the constructor always runs,
        // so after construction these guards pass. The unchecked cast returns this as the caller's
        // self type so calls can be chained.
        if (contentTxt != null) contentTxt.setText(text);
        return (T) this;
    }

    /**
     * 确认文案
     *
     * @return {@link T}
     */
    public T setOkText(CharSequence text) {
        if (okButton != null) okButton.setText(text);
        return (T) this;
    }

    /**
     * 取消文案
     *
     */
    public T setCancelText(CharSequence text) {
        if (cancelButton != null) cancelButton.setText(text);
        return (T) this;
    }
}
