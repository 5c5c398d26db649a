package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.widget.ToolbarView;

/**
 * The user center pages' toolbar: back, title and close on white.
 */
public class UserCenterToolbarView extends ToolbarView {

    public UserCenterToolbarView(Context context, FunSizeAdapter sizeAdapter, String title) {
        super(context, title, sizeAdapter, true);
        setBackgroundColor(Color.WHITE);
    }
}
