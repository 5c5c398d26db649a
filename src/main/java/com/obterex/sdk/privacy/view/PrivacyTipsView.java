package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;

/**
 * The consent popup. The constructor sets the size canvas before initView lays the popup out;
 * UIManager hands in the callback that gets the user's choice.
 */
public abstract class PrivacyTipsView extends FunViewGroup<PrivacyTipsView> {
    SelectedCallback mSelectedCallback;

    public PrivacyTipsView(Context context) {
        super(context);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, PrivacyTipsView.class.getName());
        setCancelable(false);
        setSizeAdapter();
        setRootBackground(this);
        initView(context);
    }

    protected abstract void setSizeAdapter();

    protected abstract void initView(Context context);

    protected void setRootBackground(View rootView) {
    }

    public static void show(Activity activity, SelectedCallback selectedCallback) {
        UIManager.showPrivacyTips(activity, selectedCallback);
    }

    public interface SelectedCallback {
        void onSelected(boolean agree);
    }
}
