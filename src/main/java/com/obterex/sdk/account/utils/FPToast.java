/*
 * Shows transient toast views built in code on top of FunToastView. Every static show method posts
 * work to the UI thread, creates a fresh FPToast on FunSdk's current activity, fills it, and calls
 * show with a duration. makeToast builds a centered white rounded box with an icon and dark text,
 * shown for 2000 ms; the flag picks the success icon when true and the error icon when false.
 * makeTopToast builds a translucent black strip of white text at the top, shown for 5000 ms, and
 * the delay overloads pass their delay to ThreadUtil.runOnUI.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.toast.FunToastView;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

public final class FPToast extends FunToastView {
    public static void show(String content) {
        ThreadUtil.runOnUI(() -> {
            new FPToast(FunSdk.getActivity()).makeToast(content,true).show(2000);
        });
    }
    public static void show(String content,boolean flag){
        ThreadUtil.runOnUI(() -> {
            new FPToast(FunSdk.getActivity()).makeToast(content,flag).show(2000);
        });
    }
    public static void show(long delay,String content){
        ThreadUtil.runOnUI(delay,() -> {
            new FPToast(FunSdk.getActivity()).makeToast(content,true).show(2000);
        });
    }
    public static void show(long delay,String content,boolean flag){
        ThreadUtil.runOnUI(delay,() -> {
            new FPToast(FunSdk.getActivity()).makeToast(content,flag).show(2000);
        });
    }

    public static void showTop(CharSequence content) {
        ThreadUtil.runOnUI(() -> {
            new FPToast(FunSdk.getActivity()).makeTopToast(content).show(5000);
        });
    }

    /**
     * Fills the whole parent (-1 is MATCH_PARENT) and centers its children, which is what places
     * the makeToast body mid-screen.
     */
    private FPToast(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
    }

    /**
     * The body wraps its content (-2 is WRAP_CONTENT), and every size goes through
     * mSizeAdapter.realSize so design units scale to the screen.
     */
    private FunToastView makeToast(String str,boolean flag) {
        LinearLayout toastView = new LinearLayout(getContext());
        toastView.setOrientation(LinearLayout.HORIZONTAL);
        toastView.setLayoutParams(new ViewGroup.LayoutParams(-2,-2));
        toastView.setGravity(Gravity.CENTER);
        addView(toastView);
        GradientDrawable bgLayout = new GradientDrawable();
        bgLayout.setShape(GradientDrawable.RECTANGLE);
        bgLayout.setCornerRadius(mSizeAdapter.realSize(30));
        bgLayout.setColor(Color.parseColor(Constant.color.COLOR_WHITE));
        bgLayout.setStroke(mSizeAdapter.realSize(2), Color.BLACK);
        toastView.setBackground(bgLayout);
        toastView.setPadding(mSizeAdapter.realSize(190),
                mSizeAdapter.realSize(36),
                mSizeAdapter.realSize(190),
                mSizeAdapter.realSize(36));
        ImageView iv = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSizeAdapter.realSize(47),mSizeAdapter.realSize(47));
        params.setMarginEnd(mSizeAdapter.realSize(17));
        if (flag){
            ImgLoader.load(Constant.image.IMG_TOAST_ICON).into(iv);
        }else {
            ImgLoader.load(Constant.image.IMG_TOAST_ERROR_ICON).into(iv);
        }
        toastView.addView(iv,params);
        // createTextView sets white text, so it is recolored here to stay readable on the white
        // background.
        TextView tv = createTextView();
        tv.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(-2,-2);
        toastView.addView(tv,tvParams);
        tv.setText(str);
        // Unlike the top toast, this replaces the scaled px size with a fixed 15 dp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        // Returning this lets the static callers chain show(duration).
        return FPToast.this;
    }

    private FunToastView makeTopToast(CharSequence content) {
        TextView tv = createTextView();
        // Alpha 178 of 255 makes the strip about 70 percent opaque black.
        tv.setBackgroundColor(Color.argb(178, 0, 0, 0));
        int padding = mSizeAdapter.realSize(20);
        int paddingh = mSizeAdapter.realSize(120);
        tv.setPadding(paddingh,padding,paddingh,padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        // In a horizontal LinearLayout a child's gravity acts vertically, so TOP pins the strip to
        // the top and overrides the container's centering on that axis.
        params.gravity = Gravity.TOP;
        addView(tv, params);
        tv.setText(content);
        // The unit is given as px, as in createTextView, so the scaled value is not scaled
        // again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeAdapter.realSizeF(30));
        return FPToast.this;
    }

    private TextView createTextView() {
        TextView tv = new TextView(getContext());
        // Caps text width at three quarters of the screen width so long messages wrap; with
        // integer math a 2400 px width gives 1800 px.
        tv.setMaxWidth(mSizeAdapter.scWidth() * 3 / 4);
        tv.setIncludeFontPadding(false);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mSizeAdapter.realSizeF(30));
        return tv;
    }
}
