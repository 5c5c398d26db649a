/*
 * Intercepts API results with code 110011 to show a captcha instead of reporting them, and hands
 * every other result, including null, to the subclass's callback. When the captcha manager runs
 * the supplied action, the subclass's retry receives the original result.
 */
package com.obterex.sdk.account.callback;

import android.view.ViewGroup;

import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.impl.SMCaptchaManager;

public abstract class SMApiCallback<T> implements ApiCallback<T> {

    private final FunViewGroup<?> mFunView;
    //弹窗父view
    private final ViewGroup mParentView;

    @Deprecated
    public SMApiCallback(FunViewGroup<?> funView) {
        this.mFunView = funView;
        this.mParentView = null;
    }

    public SMApiCallback(FunViewGroup<?> funView, ViewGroup parentView){
        this.mFunView = funView;
        this.mParentView = parentView;
    }

    @Override
    public void onResult(FPResult<T> result) {
        if (result != null && result.code == 110011) {
            // The deprecated constructor leaves mParentView null, so the captcha is then hosted in
            // mFunView itself.
            ViewGroup parentView = mParentView == null ? mFunView : mParentView;
            SMCaptchaManager.getInstance().showSmCaptcha(mFunView.getContext(), parentView, mFunView.getSizeAdapter(), ()->{
                retry(result);
            });
            return;
        }
        callback(result);
    }

    protected abstract void callback(FPResult<T> result);

    protected abstract void retry(FPResult<T> result);
}
