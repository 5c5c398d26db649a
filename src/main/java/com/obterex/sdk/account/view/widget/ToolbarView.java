/*
 * Builds a fixed-height toolbar entirely in code: a bold centered title, a close icon at the end
 * edge and, if requested, a back icon at the start edge, all sized through the supplied
 * FunSizeAdapter. Icon clicks look up listeners that are set later through the two setters, so
 * they can be attached or swapped after construction. Closing also hides the soft keyboard. The
 * title text is applied 50 ms late so that it can be fitted to the label's measured size.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;

public class ToolbarView extends RelativeLayout {

    private TextView tvTitle;
    private OnClickListener backListener;
    private OnClickListener closedListener;

    /**
     * Calling the public init again on an existing toolbar would add a second set of children
     * rather than rebuild the bar.
     */
    public ToolbarView(Context context, String title, FunSizeAdapter sizeAdapter, boolean isNeedBack) {
        super(context);
        init(context, title, sizeAdapter, isNeedBack);
    }

    public void init(Context context, String title, FunSizeAdapter sizeAdapter, boolean isNeedBack) {
        // Width fills the parent and height is the adapter's scaled 80; a parent that needs its
        // own LayoutParams type may replace these when the bar is added.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                sizeAdapter.realSize(80));
        setLayoutParams(params);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#FF303030"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(32));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The title fills the bar but keeps a 90-unit margin on both sides, the same width as each
        // icon, so text never runs under an icon; the start margin stays even without a back icon,
        // which keeps the title centered.
        titleParams.setMargins(sizeAdapter.realSize(90), 0, sizeAdapter.realSize(90), 0);
        addView(tvTitle, titleParams);
        // Must come after tvTitle is created, because setTitle posts work onto tvTitle.
        setTitle(title);

        ImageView closeIV = new ImageView(context);
        ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(closeIV);
        RelativeLayout.LayoutParams closeIVParams = new RelativeLayout.LayoutParams(sizeAdapter.realSize(90),
                sizeAdapter.realSize(90));
        // A 90-unit square with 30 units of padding per side draws the icon in roughly the middle
        // third while the whole square still takes touches.
        closeIV.setPadding(sizeAdapter.realSize(30), sizeAdapter.realSize(30), sizeAdapter.realSize(30),
                sizeAdapter.realSize(30));
        closeIVParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // START and END rules follow layout direction, so in right-to-left layouts close moves to
        // the left and back to the right.
        closeIVParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        // The listener is read at click time, so a null listener is skipped, but the keyboard is
        // still hidden.
        closeIV.setOnClickListener(v -> {
            if (closedListener != null) {
                closedListener.onClick(v);
            }
            hideKeyBoard(closeIV);
        });
        addView(closeIV, closeIVParams);

        if (isNeedBack) {
            ImageView backIV = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__back.png").autoMirrored().into(backIV);
            RelativeLayout.LayoutParams backIVParams = new RelativeLayout.LayoutParams(sizeAdapter.realSize(90),
                    sizeAdapter.realSize(90));
            backIV.setPadding(sizeAdapter.realSize(30), sizeAdapter.realSize(30), sizeAdapter.realSize(30),
                    sizeAdapter.realSize(30));
            backIVParams.addRule(RelativeLayout.CENTER_VERTICAL);
            backIVParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            // With no back listener set, tapping the back icon does nothing.
            backIV.setOnClickListener(v -> {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            });
            addView(backIV, backIVParams);
        }
    }

    public void setTitle(String title) {
        // Each call posts a new task; if the label has not been laid out within 50 ms, autoFitText
        // receives a width and height of 0.
        tvTitle.postDelayed(() ->
                        FunTvUtil.autoFitText(tvTitle, title, tvTitle.getWidth(), tvTitle.getHeight()),
                50);
    }

    /**
     * 隐藏系统键盘
     */
    private void hideKeyBoard(View view) {
        // getSystemService may return null, hence the check below.
        InputMethodManager imm = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Replaces any earlier listener; passing null disables the back action.
     */
    public void setOnBackListener(OnClickListener listener) {
        this.backListener = listener;
    }

    /**
     * Replaces any earlier listener; passing null leaves close clicks only hiding the keyboard.
     */
    public void setOnClosedListener(OnClickListener listener) {
        this.closedListener = listener;
    }

}
