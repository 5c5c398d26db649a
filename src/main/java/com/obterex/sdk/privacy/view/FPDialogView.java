/*
 * An abstract base for the privacy dialog. Its constructor registers the group and view id, picks
 * the setAxureSize pair from isLandscape, and then calls the subclass's initView. Subclasses
 * supply the confirm and cancel listener setters, and show hands both callbacks to
 * UIManager.showPrivacyDialog.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;

import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.listener.FPClickListener;

public abstract class FPDialogView extends FunViewGroup<FPDialogView> {

    public FPDialogView(Context context) {
        super(context);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, FPDialogView.class.getName());
        if (isLandscape) {
            setAxureSize(1334, 750);
        } else {
            setAxureSize(750, 1334);
        }
        // initView runs inside the super constructor, before any subclass field initializers, so
        // subclasses must not rely on fields that are given initial values.
        initView();
    }

    protected abstract void initView();


    public abstract void setOnCancelClickListener(FPClickListener<FPDialogView> listener);

    public abstract void setOnConfirmClickListener(FPClickListener<FPDialogView> listener);

    public static void show(FPClickListener<FPDialogView> onCancel, FPClickListener<FPDialogView> onConfirm) {
        UIManager.showPrivacyDialog(onCancel, onConfirm);
    }

    @Override
    public boolean canByCleanAllViews() {
        // Returns false for every dialog derived from this class.
        return false;
    }
}
