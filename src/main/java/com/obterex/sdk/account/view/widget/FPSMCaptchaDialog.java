/*
 * Provides a full-screen page in the "fp-user-center" group that hosts a caller-supplied view
 * through setContentView and closes itself through dismiss. The static showView builds an instance
 * against the SDK's current activity on the UI thread and shows it via UIManager, adding no
 * content view of its own.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPSMCaptchaDialog extends FunViewGroup<FPSMCaptchaDialog> {

    private static final String PAGE_ID = "fp-sm-captcha-dialog";
    FunSizeAdapter funSizeAdapter;

    public FPSMCaptchaDialog(Context context) {
        super(context);
        setSupportLayoutRtl(true);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setAxureSize(1332, 750);
        }else {
            super.setAxureSize(750,1332);
        }
        funSizeAdapter = getSizeAdapter();
        setGroupAndViewId("fp-user-center", PAGE_ID);
        initView();

    }

    /**
     * The view is added without explicit layout params, so it keeps its own params or gets the
     * container's defaults.
     */
    public void setContentView(View view){
        addView(view);
    }

    public static void showView(){
        ThreadUtil.runOnUI(() -> {
            FPSMCaptchaDialog smCaptchaDialog = new FPSMCaptchaDialog(FunSdk.getActivity());
            UIManager.getInstance().showView(smCaptchaDialog);
        });
    }


    private void initView(){
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        closeCurrentView();
    }
}
