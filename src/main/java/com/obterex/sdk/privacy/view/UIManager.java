/*
 * Shows the privacy tips view, the confirm/cancel dialog and an HTML page view. Each view is built
 * by reflection from a fixed implementation class name and handed to FunViewManager. Every public
 * method posts its work through ThreadUtil.runOnUI, so callers may call from any thread. When the
 * implementation class or its constructor is absent, getClass returns null and that view is not
 * shown.
 */
package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.privacy.listener.FPClickListener;

public class UIManager {

    public static void showPrivacyTips(Activity activity, PrivacyTipsView.SelectedCallback selectedCallback) {
        ThreadUtil.runOnUI(() -> {
            PrivacyTipsView privacyTipsView = getClass(
                    "com.obterex.sdk.privacy.view.PrivacyTipsViewImpl", new Class[]{Context.class}, activity);
            if (privacyTipsView != null) {
                privacyTipsView.mSelectedCallback = selectedCallback;
                FunViewManager.showView(privacyTipsView);
            }

        });
    }

    public static void showPrivacyDialog(FPClickListener<FPDialogView> confirmListener, FPClickListener<FPDialogView> cancelListener) {
        ThreadUtil.runOnUI(() -> {
            FPDialogView dialogView = getClass("com.obterex.sdk.privacy.view.FPDialogViewImpl", new Class[]{});
            if (dialogView != null) {
                dialogView.setOnConfirmClickListener(confirmListener);
                dialogView.setOnCancelClickListener(cancelListener);
                FunViewManager.showView(dialogView);
            }

        });
    }

    public static void showHtmlView(Activity activity, String title, String url) {
        ThreadUtil.runOnUI(() -> {
            // The constructor must take (Context, Object[]). The title and url travel inside one
            // Object[] that fills the second parameter, so the varargs call passes exactly two
            // arguments.
            ShowHtmlView showHtmlView = getClass("com.obterex.sdk.privacy.view.ShowHtmlViewImpl", new Class[]{Context.class, Object[].class}, activity, new Object[]{title, url});
            if (showHtmlView != null) {
                FunViewManager.showView(showHtmlView);
            } else {
                FunLog.e("[privacy] >> UIManager::showHtmlView > not found ShowHtmlViewImpl");
            }
        });
    }

    /**
     * Picks the declared constructor whose parameter types equal classes exactly and calls it with
     * objs. Any reflective or constructor failure is logged and yields null. The cast to T is
     * unchecked, so an instance of the wrong type fails at the caller's assignment, not inside
     * this try.
     */
    private static <T> T getClass(String className, Class<?>[] classes, Object... objs) {
        T t = null;
        try {
            t = (T) Class.forName(className).getDeclaredConstructor(classes).newInstance(objs);
        } catch (Exception e) {
            FunLog.e("[privacy] >> UIManager::getClass > not found {0}", className, e);
        }
        return t;
    }
}
