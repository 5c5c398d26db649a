/*
 * Builds the card's whole look once, in the constructor, as a single GradientDrawable background;
 * nothing is redrawn later.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * The login and bind screens' input card: white, rounded, with a light grey border.
 */
public class ShadowViewCard3 extends RelativeLayout {

    public ShadowViewCard3(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The 10 dp corner radius is converted to pixels, so it has the same physical size at
        // every screen density.
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        // The stroke is the density truncated to int, but at least 1 px: at density 0.75 the
        // truncation gives 0, which max raises to 1, and at 2.625 it gives 2.
        background.setStroke(Math.max(1, (int) density), Color.parseColor("#FFF2F2F2"));
        setBackground(background);
    }
}
