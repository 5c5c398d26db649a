/*
 * Shows a modal two-button prompt: a dimmed full-screen layer with a centred white card holding a
 * title, a message and a row with cancel and confirm buttons. The static helpers post creation to
 * the UI thread, build the dialog on FunSdk's current activity and hand it to UIManager for
 * display. showBindView fills the title and button labels from string resources, while showView
 * takes them from the caller. Each button first calls the matching OnDialogClickListener method,
 * when a listener was given, then closes the view by the group and page ids the constructor
 * registered.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.callback.OnDialogClickListener;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.img_loader.ImgLoader;

public class FP2ButtonDialog extends FunViewGroup<FP2ButtonDialog> {
    /**
     * Passed to setGroupAndViewId and to both closeView calls; these must stay identical.
     */
    private static final String PAGE_ID = "fp-dialog1";

    /**
     * Set in the constructor; every dimension in initView is passed through its realSize in design
     * units.
     */
    FunSizeAdapter funSizeAdapter;
    private OnDialogClickListener listener;
    public FP2ButtonDialog(Context context, String title, String message, String confirm, String cancel, OnDialogClickListener listener) {
        super(context);
        super.setSupportLayoutRtl(true);
        super.setGroupAndViewId("fp-user-center",PAGE_ID);
        // Picks the design canvas from the current orientation: 1332 by 750 in landscape, and 750
        // by 1332 for any other value.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setAxureSize(1332,750);
        } else {
            super.setAxureSize(750,1332);
        }
        // Read after setAxureSize, so the adapter is taken once the canvas for this orientation is
        // in place.
        funSizeAdapter = getSizeAdapter();
        // Stored before initView, whose click handlers read this field; it may be null, and then
        // the buttons only close the dialog.
        this.listener = listener;
        this.setCancelable(true);
        initView(title,message,confirm,cancel);
    }

    /**
     * Only the message comes from the caller; the title and both button labels are the social-bind
     * resource strings.
     */
    public static void showBindView(String message,OnDialogClickListener listener) {
        // Construction and display are queued on the UI thread, so this may be called from any
        // thread and returns before the dialog exists.
        ThreadUtil.runOnUI(() -> {
            FP2ButtonDialog fp2ButtonDialog = new FP2ButtonDialog(FunSdk.getActivity()
                    ,FunResUtil.getString("fp_account_ui__social_bind_cancel_tips")
                    ,message
                    ,FunResUtil.getString("fp_account_ui__social_bind_confirm")
                    ,FunResUtil.getString("fp_account_ui__social_bind_cancel")
                    ,listener);
            UIManager.getInstance().showView(fp2ButtonDialog);
        });
    }

    public static void showView(String title,String message,String confirm,String cancel,OnDialogClickListener listener) {
        ThreadUtil.runOnUI(() -> {
            FP2ButtonDialog fp2ButtonDialog = new FP2ButtonDialog(FunSdk.getActivity()
                    ,title
                    ,message
                    ,confirm
                    ,cancel
                    ,listener);
            UIManager.getInstance().showView(fp2ButtonDialog);
        });
    }

    private void initView(String title,String message,String confirm,String cancel) {
        // Semi-transparent black fills the whole group behind the card and dims what lies
        // underneath.
        this.setBackgroundColor(Color.parseColor("#90000000"));

        LinearLayout relativeLayout = new LinearLayout(getContext());
        relativeLayout.setOrientation(LinearLayout.VERTICAL);
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setPadding(funSizeAdapter.realSize(34),
                funSizeAdapter.realSize(30),
                funSizeAdapter.realSize(34),
                funSizeAdapter.realSize(30));
        // The card is 580 design units wide, grows with its content and is centred in the group.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580), ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(relativeLayout,relativeLayoutParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(30));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        gradientDrawable.setStroke(funSizeAdapter.realSize(2), Color.BLACK);
        relativeLayout.setBackground(gradientDrawable);

        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FF001111"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.addView(textView,textViewParams);

        TextView textView2 = new TextView(getContext());
        // 50 design units of top padding separate the message from the title.
        textView2.setPadding(0, funSizeAdapter.realSize(50), 0 ,0);
        textView2.setGravity(Gravity.CENTER);
        textView2.setText(message);
        textView2.setTextColor(Color.parseColor("#FF666666"));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        relativeLayout.addView(textView2);

        // button
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row is as wide as the card's content area and 81 design units tall, sits 50 below
        // the message and is inset 34 on each side.
        RelativeLayout.LayoutParams buttonParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,funSizeAdapter.realSize(81));
        buttonParent.setMargins(funSizeAdapter.realSize(34),funSizeAdapter.realSize(50), funSizeAdapter.realSize(34),0);
        relativeLayout.addView(linearLayout,buttonParent);

        // cancel
        TextView close = new TextView(getContext());
        LinearLayout.LayoutParams button = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(81));
        // Both buttons carry weight 1 and the same width spec, so the row splits evenly; the
        // 30-unit end margin here and the 30-unit start margin on confirm leave a 60-unit gap.
        button.weight = 1;
        button.setMarginEnd(funSizeAdapter.realSize(30));
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(close);
        close.setText(cancel);
        close.setTextColor(Color.parseColor("#FFFFFFFF"));
        close.setGravity(Gravity.CENTER);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onCancel();
                }
                // Closes after the callback, so the listener runs while the dialog is still shown.
                FunViewManager.closeView("fp-user-center",PAGE_ID);
            }
        });

        linearLayout.addView(close,button);

        // confirm
        TextView openSystem = new TextView(getContext());
        LinearLayout.LayoutParams openStem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        openStem.weight = 1;
        openStem.setMarginStart(funSizeAdapter.realSize(30));
        openSystem.setGravity(Gravity.CENTER);
        openSystem.setGravity(Gravity.CENTER);
        openSystem.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        openSystem.setText(confirm);
        openSystem.setTextColor(Color.parseColor("#FF999999"));

        // Confirm gets grey text on a white box with a light outline and 10-unit corners, unlike
        // the image-backed cancel button.
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable1.setCornerRadius(funSizeAdapter.realSize(10));
        gradientDrawable1.setColor(Color.parseColor("#FFFFFFFF"));
        gradientDrawable1.setStroke(funSizeAdapter.realSize(2), Color.parseColor("#FFC3C3C3"));
        openSystem.setBackground(gradientDrawable1);

        openSystem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Same order as cancel: the onConfirm callback first, then the close.
                    listener.onConfirm();
                }
                FunViewManager.closeView("fp-user-center",PAGE_ID);
            }
        });
        linearLayout.addView(openSystem,openStem);
    }
}
