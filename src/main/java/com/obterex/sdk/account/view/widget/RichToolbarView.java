package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * The one-tap login page's toolbar: a ToolbarView with its title; the close button is hidden
 * unless showClose.
 */
public class RichToolbarView extends ToolbarView {

    public RichToolbarView(Context context, String title, FunSizeAdapter sizeAdapter, boolean isNeedBack, boolean showClose) {
        super(context, title, sizeAdapter, isNeedBack);
        if (!showClose) {
            // the close button is the first one ToolbarView adds after its title
            getChildAt(1).setVisibility(View.GONE);
        }
    }
}
