/*
 * Holds the platform plugins that account and payment calls are dispatched to. init instantiates
 * each configured plugin class by reflection and files it as pay-only, login-only or general
 * according to its "sdk_type". The account and pay getters, and runImpl, prefer the specialised
 * template and fall back to the general one. distribute hands the resolved pair to a callback,
 * either directly or on the game activity's UI thread, and routes exceptions to an error callback.
 */
package com.obterex.sdk.fpx.platform;

import android.app.Activity;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.utils.ClassUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformDistribution {

    public interface ImplErrorRunnable {
        void run(Exception ex);
    }

    public interface ImplRunnable {
        void run(PlatformTemplate account, PlatformTemplate pay);
    }

    /**
     * Slots filled by init; any can be null, and a later config entry of the same type replaces an
     * earlier one.
     */
    private PlatformTemplate mAccountTemplate;
    private PlatformTemplate mPayTemplate;
    private PlatformTemplate mPlatformTemplate;

    private final static PlatformDistribution mInstance = new PlatformDistribution();

    private PlatformDistribution() {
    }

    public static PlatformDistribution getInstance() {
        return mInstance;
    }

    /**
     * A null array element is skipped, but an entry whose class fails the check or cannot be
     * instantiated ends the loop with return, so later entries are not loaded.
     */
    public void init(Context context, JSONArray platformConfig) {
        for (int i = 0; i < platformConfig.length(); ++i) {
            JSONObject oPlatform = platformConfig.optJSONObject(i);
            if (oPlatform == null)
                continue;
            PlatformTemplate module = null;
            String plugin = oPlatform.optString("plugin_class_name");
            if (ClassUtils.checkClass(plugin, PlatformTemplate.class)) {
                module = ClassUtils.getInstance(plugin, PlatformTemplate.class);
            }
            if (module == null)
                return;
            // Any sdk_type other than the two named values, including an empty one, makes the
            // plugin the general template.
            String sdk_type = oPlatform.optString("sdk_type");
            switch (sdk_type) {
                case "ChannelUseTypeOnlyPay": {
                    mPayTemplate = module;
                    break;
                }
                case "ChannelUseTypeOnlyLogin": {
                    mAccountTemplate = module;
                    break;
                }

                default: {
                    mPlatformTemplate = module;
                    break;
                }
            }
            // Runs synchronously and attaches the current entry's config to whichever templates
            // resolve now, not only the new one. For example, after a pay-only entry and then a
            // login-only entry, the pay template's attachBaseContext is called a second time with
            // the login entry's config. A general template serving both roles is attached twice
            // per pass.
            PlatformDistribution.getInstance().distribute((account, pay) -> {
                if (account != null) {
                    account.attachBaseContext(context, oPlatform);
                }
                if (pay != null) {
                    pay.attachBaseContext(context, oPlatform);
                }
            }, false);
        }
    }

    public PlatformTemplate getAccountTemplate() {
        return mAccountTemplate != null ? mAccountTemplate : mPlatformTemplate;
    }

    public PlatformTemplate getPayTemplate() {
        return mPayTemplate != null ? mPayTemplate : mPlatformTemplate;
    }

    /**
     * The error callback here only logs a fixed message.
     */
    public void distribute(ImplRunnable runnable, boolean isMainThread) {
        distribute(runnable, ex -> FunLog.e("PlatformDistribution.distribute error"), isMainThread);
    }

    /**
     * Defaults to running on the UI thread.
     */
    public void distribute(ImplRunnable runnable, ImplErrorRunnable errorRun) {
        distribute(runnable, errorRun, true);
    }

    public void distribute(ImplRunnable runnable, ImplErrorRunnable errorRun, boolean isMainThread) {
        // With no template loaded at all, the call is dropped with only a warning and neither
        // callback runs.
        if (mPlatformTemplate == null && mPayTemplate == null && mAccountTemplate == null) {
            FunLog.w("call loginWrapper = null  can not do this interface");
            return;
        }
        if (isMainThread) {
            Activity activity = ActivityStackManager.getInstance().getGameActivity();
            // If no game activity is registered, the work is dropped and the error callback is not
            // invoked.
            if (activity != null) {
                activity.runOnUiThread(() -> runImpl(runnable, errorRun));
            } else {
                FunLog.w("PlatformWrapper.getInstance().getActivity() == null");
            }
        } else {
            runImpl(runnable, errorRun);
        }
    }

    /**
     * The pair is resolved at run time, so a UI-thread call sees templates set after distribute
     * was called. Exceptions from the callback go to the error callback first and are then logged.
     */
    private void runImpl(ImplRunnable runnable, ImplErrorRunnable errorRunnable) {
        try {
            PlatformTemplate accountImpl = mAccountTemplate != null ? mAccountTemplate : mPlatformTemplate;
            PlatformTemplate payImpl = mPayTemplate != null ? mPayTemplate : mPlatformTemplate;
            runnable.run(accountImpl, payImpl);
        } catch (Exception ex) {
            errorRunnable.run(ex);
            FunLog.w("PlatformDistribution::runImpl > impl exception", ex);
        }
    }
}
