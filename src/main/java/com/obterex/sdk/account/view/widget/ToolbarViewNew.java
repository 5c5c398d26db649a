/*
 * Builds a fixed-height header in its constructor: the logo view fills the layout, and the buttons
 * added after it sit above it at the edges, centred vertically. The click lambdas read the
 * listener fields at tap time, so the setters work before or after construction; with no listener
 * set, a tap does nothing.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * The login card's header: the brand logo (SloganView) in the middle, a close button at the end
 * and, when asked for, a back button at the start.
 */
public class ToolbarViewNew extends RelativeLayout {

    private OnClickListener closedListener;
    private OnClickListener backListener;

    public ToolbarViewNew(Context context, FunSizeAdapter sizeAdapter, boolean isNeedBack) {
        super(context);
        // Height, button size and padding all go through sizeAdapter.realSize, so they scale
        // together.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(150)));

        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // It is added first, so the buttons added later draw above it; it spans the whole header.
        addView(new SloganView().create(context, sizeAdapter), logoParams);

        // The close button is always added; ALIGN_PARENT_END puts it on the right in left-to-right
        // layouts and on the left in right-to-left ones.
        addButton(context, sizeAdapter, "android_asset://fp_res/fp__toolbar_close.png",
                RelativeLayout.ALIGN_PARENT_END, v -> {
                    if (closedListener != null) closedListener.onClick(v);
                });
        if (isNeedBack) {
            addButton(context, sizeAdapter, "android_asset://fp_res/fp__back.png",
                    RelativeLayout.ALIGN_PARENT_START, v -> {
                        if (backListener != null) backListener.onClick(v);
                    });
        }
    }

    private void addButton(Context context, FunSizeAdapter sizeAdapter, String icon, int side, OnClickListener l) {
        ImageView button = new ImageView(context);
        ImgLoader.load(icon).autoMirrored().into(button);
        int padding = sizeAdapter.realSize(30);
        button.setPadding(padding, padding, padding, padding);
        // A 90-unit square with 30 units of padding on each side leaves a 30-unit icon in the
        // middle inside a larger touch area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeAdapter.realSize(90), sizeAdapter.realSize(90));
        // side is ALIGN_PARENT_END or ALIGN_PARENT_START; together with CENTER_VERTICAL it pins
        // the button to that edge, halfway down the 150-unit height.
        params.addRule(side);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        button.setOnClickListener(l);
        addView(button, params);
    }

    public void setOnClosedListener(OnClickListener listener) {
        this.closedListener = listener;
    }

    public void setOnBackListener(View.OnClickListener listener) {
        this.backListener = listener;
    }
}
