/*
 * Builds a slide-mode captcha web view, shows it over a dimming mask, and checks a passed captcha
 * with the server before reporting success. getView configures the view from build info and
 * language. showSmCaptcha hosts it in one of two ways: directly inside a FunViewGroup root, or as
 * its own SmCaptchaView pushed through FunViewManager. showSmCaptchaWithView hosts it in a dialog
 * shown through UIManager. Both show methods store the view in the shared captchaView field so the
 * verify callback can reload it when a token is rejected, and each keeps a close action that its
 * error and accepted-token paths call.
 */
package com.obterex.sdk.account.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.FPSMCaptchaDialog;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.ishumei.sdk.captcha.SmCaptchaWebView;

import java.util.HashMap;

public class SMCaptchaManager {
    private static final String TAG = "SMCaptchaManager";
    /**
     * Black at alpha 144 of 255, so the mask dims the screen behind the captcha while leaving it
     * visible.
     */
    private final int maskColor = Color.argb(144, 0, 0, 0);
    /**
     * Holds the most recently built captcha view; both show methods overwrite it, and their verify
     * callbacks read it when reloading after a rejected token.
     */
    private SmCaptchaWebView captchaView;

    private static SMCaptchaManager instance;

    /**
     * Lazily creates the single shared instance on the first call and returns that same instance
     * on later calls.
     */
    public static SMCaptchaManager getInstance() {
        if (null == instance) {
            instance = new SMCaptchaManager();
        }
        return instance;
    }

    /**
     * Returns a new view on each call, configured for slide mode with the organization and app id
     * taken from the build info. The view is returned even when initWithOption reports a failure
     * code; that failure is only logged, so callers still receive the view and display it.
     */
    public SmCaptchaWebView getView(Context context, SmCaptchaWebView.ResultListener resultListener) {
        SmCaptchaWebView webView = new SmCaptchaWebView(context);
        SmCaptchaWebView.SmOption smOption = new SmCaptchaWebView.SmOption();
        smOption.setOrganization(ConfigManager.getInstance().getBuildInfo().SmVOrganization);
        smOption.setAppId(ConfigManager.getInstance().getBuildInfo().SmVAppid);
        smOption.setMode("slide");
        smOption.setTipMessage(FunResUtil.getString("fp_account_ui__sm_verify_tips"));

        String lang;
        HashMap<String, Object> exOption = new HashMap<>();
        // The captcha language follows the app region: a global app gets English, any other app
        // gets simplified Chinese.
        if (FunLanguageUtils.isAPPGlobal()) {
            lang = "en";
        } else {
            lang = "zh-cn";
        }
        exOption.put("lang", lang);
        // Passes the SDK's log switch through, so the captcha's debug output is on exactly when
        // SDK logging is.
        exOption.put("debug", FunLog.getLogEnable());
        smOption.setExtOption(exOption);

        int ret = webView.initWithOption(smOption, resultListener);
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != ret) {
            Log.e(TAG, "init failed:" + ret);
        }
        return webView;
    }

    public void showSmCaptcha(Context context, ViewGroup viewRoot, FunSizeAdapter sizeAdapter, final OnSmCaptchaListener listener) {
        FunLog.d("SMCaptchaManager::showSmCaptcha");

        // A one-slot array lets the listener, which is built before the host view exists, reach
        // the close action assigned further down; an error raised before that assignment finds
        // null and closes nothing.
        final Runnable[] closeRunnable = new Runnable[1];
        captchaView = SMCaptchaManager.getInstance().getView(context, new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
                FunLog.d("SMCaptchaManager::showSmCaptcha > onReady");
            }

            @Override
            public void onError(int code) {
                FunLog.d("SMCaptchaManager::showSmCaptcha > onError: {0}", code);
                if (closeRunnable[0] != null) {
                    closeRunnable[0].run();
                }
            }

            @Override
            public void onSuccess(CharSequence ret, boolean isPass) {
                FunLog.d("SMCaptchaManager::showSmCaptcha > ret:{0}, isPass:{1}", ret, isPass);

                // A result without a pass is ignored here, which leaves the captcha on screen for
                // another try.
                if (isPass) {
                    // The token is checked by the server: code 0 reports success to the caller and
                    // then closes the host, while any other code shows the server message as a
                    // toast and reloads the puzzle in place.
                    FPAccountAPI.verifySmCaptcha(ret.toString(), result -> {
                        if (result.code == 0) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            if (closeRunnable[0] != null) {
                                closeRunnable[0].run();
                            }
                        } else {
                            FPToast.show(result.msg, false);
                            if (captchaView != null) {
                                captchaView.reloadCaptcha();
                            }
                        }
                    });
                }
            }
        });


        // A FunViewGroup root receives the mask layout as a direct child, and closing removes it
        // again; any other root instead gets the view wrapped in a SmCaptchaView shown through
        // FunViewManager.
        if (viewRoot instanceof FunViewGroup) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setBackgroundColor(maskColor);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(layoutParams);
            // Focusable and clickable, so touches on the mask are consumed by it instead of
            // reaching the views underneath.
            relativeLayout.setFocusable(true);
            relativeLayout.setClickable(true);

            // The captcha box is 500 units scaled by the size adapter, with height set to width ×
            // 2 / 2.9; for example, a scaled width of 580 px gives 580 / 2.9 × 2 = 400 px.
            final int width = sizeAdapter.realSize(500.0F);
            final int height = (int) ((float) width / 2.9f * 2.0f);
            RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(width, height);
            vl.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(captchaView, vl);

            viewRoot.addView(relativeLayout);

            closeRunnable[0] = () -> {
                viewRoot.removeView(relativeLayout);
            };

        } else {
            final SmCaptchaView smCaptchaView = new SmCaptchaView(context, sizeAdapter, captchaView);
            FunViewManager.showView(smCaptchaView);
            closeRunnable[0] = smCaptchaView::closeCurrentView;
        }

    }

    /**
     * Full-screen masked container used when the root is not a FunViewGroup; as an inner class it
     * shares the manager's mask color.
     */
    private class SmCaptchaView extends FunViewGroup<SmCaptchaView> {

        private SmCaptchaView(Context context, FunSizeAdapter sizeAdapter, SmCaptchaWebView captchaView) {
            super(context);
            FunLog.d("SMCaptchaManager::SmCaptchaView > <init>");
            setGroupAndViewId(SMCaptchaManager.class.getName(), this.getClass().getName());
            setSizeAdapter(sizeAdapter);
            setBackgroundColor(maskColor);
            setCancelable(false);
            setFocusable(true);
            setClickable(true);

            // Same sizing as the direct-root path, but scaled by this group's own size adapter.
            final int width = realSize(500.0F);
            final int height = (int) ((float) width / 2.9f * 2.0f);
            RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(width, height);
            vl.addRule(RelativeLayout.CENTER_IN_PARENT);

            addView(captchaView, vl);
        }

        @Override
        public void closeCurrentView() {
            super.closeCurrentView();
            FunLog.d("SMCaptchaManager::SmCaptchaView > closeCurrentView");
        }
    }

    /**
     * Dialog-hosted variant: the dialog is shown first, and setContentView at the end puts in the
     * mask layout that holds the captcha.
     */
    public void showSmCaptchaWithView(final OnSmCaptchaListener listener) {
        FunLog.d("SMCaptchaManager::showSmCaptchaWithView");
        FPSMCaptchaDialog smCaptchaDialog = new FPSMCaptchaDialog(FunSdk.getActivity());
        UIManager.getInstance().showView(smCaptchaDialog);

        RelativeLayout relativeLayout = new RelativeLayout(smCaptchaDialog.getContext());
        relativeLayout.setBackgroundColor(maskColor);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setFocusable(true);
        relativeLayout.setClickable(true);

        final int width = smCaptchaDialog.getSizeAdapter().realSize(500.0F);
        final int height = (int) ((float) width / 2.9f * 2.0f);
        RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(width, height);
        vl.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Built with the dialog's context; an error or an accepted token dismisses the dialog,
        // while a rejected token reloads the puzzle.
        captchaView = getInstance().getView(smCaptchaDialog.getContext(), new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
                FunLog.d("SMCaptchaManager::showSmCaptchaWithView > onReady");
            }

            @Override
            public void onError(int code) {
                FunLog.d("SMCaptchaManager::showSmCaptchaWithView > onError: {0}", code);
                smCaptchaDialog.dismiss();
            }

            @Override
            public void onSuccess(CharSequence ret, boolean isPass) {
                FunLog.d("SMCaptchaManager::showSmCaptchaWithView > onSuccess, ret:{0}, isPass:{1}", ret, isPass);

                if (isPass) {
                    FPAccountAPI.verifySmCaptcha(ret.toString(), result -> {
                        if (result.code == 0) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            smCaptchaDialog.dismiss();
                        } else {
                            FPToast.show(result.msg, false);
                            if (captchaView != null) {
                                captchaView.reloadCaptcha();
                            }
                        }
                    });
                }

            }
        });
        relativeLayout.addView(captchaView, vl);
        smCaptchaDialog.setContentView(relativeLayout);
    }
    /**
     * Called once the server accepts the captcha token, before the host view is closed.
     */
    public interface OnSmCaptchaListener {
        void onSuccess();
    }

}
