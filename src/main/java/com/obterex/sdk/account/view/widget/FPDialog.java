/*
 * Shows an error notice: a dimmed full-screen layer with a centred white card holding a fixed
 * error title from resources, the caller's message and one acknowledgement button. The constructor
 * picks a design canvas by orientation, registers the view under the fp-user-center group and
 * builds the layout. showView posts creation to the UI thread and hands the dialog to UIManager.
 * The button only closes the view by its group and page ids and reports nothing back to the
 * caller.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPDialog extends FunViewGroup<FPDialog> {
    /**
     * Must match the id used in the button's closeView call.
     */
    private static final String PAGE_ID = "fp-dialog";
    FunSizeAdapter funSizeAdapter;
    public FPDialog(Context context, String message) {
        super(context);
        super.setSupportLayoutRtl(true);
        int orientation = context.getResources().getConfiguration().orientation;
        // Landscape uses a 1332 by 750 canvas; every other orientation value uses 750 by 1332.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setAxureSize(1332,750);
        } else {
            super.setAxureSize(750,1332);
        }
        // Every realSize call in initView goes through this adapter.
        funSizeAdapter = getSizeAdapter();
        super.setGroupAndViewId("fp-user-center",PAGE_ID);
        this.setCancelable(true);
        initView(message);
    }

    public static void showView(String message) {
        // Queued on the UI thread, so a caller on any thread returns before the dialog is built.
        ThreadUtil.runOnUI(() -> {
            FPDialog fp2ButtonDialog = new FPDialog(FunSdk.getActivity(),message);
            UIManager.getInstance().showView(fp2ButtonDialog);
        });
    }

    private void initView(String message) {
        // An alpha of 0x90 over black dims whatever is behind the card.
        this.setBackgroundColor(Color.parseColor("#90000000"));

        LinearLayout relativeLayout = new LinearLayout(getContext());
        relativeLayout.setOrientation(LinearLayout.VERTICAL);
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setPadding(funSizeAdapter.realSize(34),
                funSizeAdapter.realSize(30),
                funSizeAdapter.realSize(34),
                funSizeAdapter.realSize(30));
        // The card is 580 design units wide and centred; its height follows the title, the message
        // and the button.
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
        // The title is always the error string, whatever the message says.
        textView.setText(FunResUtil.getString("fp_account_ui__dialog_title_error"));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FF001111"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.addView(textView,textViewParams);

        TextView textView2 = new TextView(getContext());
        textView2.setPadding(0, funSizeAdapter.realSize(50), 0 ,0);
        textView2.setGravity(Gravity.CENTER);
        textView2.setText(message);
        textView2.setTextColor(Color.parseColor("#FF666666"));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        relativeLayout.addView(textView2);

        // ok
        TextView close = new TextView(getContext());
        // The button has a fixed size of 231 by 81 design units and sits 40 units below the
        // message.
        RelativeLayout.LayoutParams button = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(231), funSizeAdapter.realSize(81));
        button.topMargin = funSizeAdapter.realSize(40);
        close.setGravity(Gravity.CENTER);
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(close);
        close.setText(FunResUtil.getString("fp_account_ui__dialog_i_know"));
        close.setTextColor(Color.parseColor("#FFFFFFFF"));

        relativeLayout.addView(close,button);

        // Closing is the only action; no callback tells the caller that the notice was dismissed.
        close.setOnClickListener(view -> FunViewManager.closeView("fp-user-center",PAGE_ID));
    }
}
