package com.obterex.sdk.fpx.platform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.fpx.framework.platform.SdkInfo;
import com.obterex.sdk.fpx.platform.view.PlatformIsDebugTipsView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "platform" module: login (account template) and pay (pay template) plugins from sdk_list,
 * held and routed by PlatformDistribution. The template's own functions run on the game
 * activity's UI thread, the ones that return a value on the caller's; any other public X(Map)
 * method of a plugin is called by reflection (account plugin first).
 */
public class PlatformWrapper extends BaseCoreWrapper {

    static {
        SdkInfo.print();
    }

    private static final PlatformWrapper sInstance = new PlatformWrapper();

    public static PlatformWrapper getInstance() {
        return sInstance;
    }

    private PlatformWrapper() {
    }

    /**
     * Each lifecycle event reaches the account template and, when it is another one, the pay
     * template.
     */
    private final WrapperLifecycleTemplate mLifecycle = new WrapperLifecycleTemplate() {
        @Override
        public void onCreated(Bundle savedInstanceState) {
            each(t -> t.onCreated(savedInstanceState));
        }

        @Override
        public void onStart() {
            each(WrapperLifecycleTemplate::onStart);
        }

        @Override
        public void onResume() {
            each(WrapperLifecycleTemplate::onResume);
        }

        @Override
        public void onPause() {
            each(WrapperLifecycleTemplate::onPause);
        }

        @Override
        public void onStop() {
            each(WrapperLifecycleTemplate::onStop);
        }

        @Override
        public void onRestart() {
            each(WrapperLifecycleTemplate::onRestart);
        }

        @Override
        public void onDestroy() {
            each(WrapperLifecycleTemplate::onDestroy);
        }

        @Override
        public void onNewIntent(Intent intent) {
            each(t -> t.onNewIntent(intent));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            each(t -> t.onActivityResult(requestCode, resultCode, data));
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            each(t -> t.onRequestPermissionsResult(requestCode, permissions, grantResults));
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            each(t -> t.onConfigurationChanged(newConfig));
        }

        @Override
        public void onFoldStateChange(boolean isInFoldScreenMode) {
            each(t -> t.onFoldStateChange(isInFoldScreenMode));
        }
    };

    private interface Step {
        void run(PlatformTemplate template);
    }

    /**
     * On the calling thread: the account template, then the pay template when it is another one.
     */
    private static void each(Step step) {
        PlatformDistribution.getInstance().distribute((account, pay) -> {
            if (account != null) step.run(account);
            if (pay != null && pay != account) step.run(pay);
        }, false);
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        super.attachBaseContext(application, context, config);
        JSONObject json = JsonUtils.parseObject(config);
        JSONArray sdkList = json == null ? null : json.optJSONArray("sdk_list");
        if (sdkList == null) {
            FunLog.e("platform module init failed, please check config file");
            return;
        }
        PlatformDistribution.getInstance().init(context, sdkList);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        each(t -> t.appOnCreate(context));
    }

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
        PlatformDistribution.getInstance().distribute((account, pay) -> {
            if (account != null) account.init();
            if (pay != null && pay != account) pay.init();
        }, true);
        if (ConfigTools.INSTANCE.isSanbox()) {
            PlatformIsDebugTipsView.showView();
        }
    }

    @Override
    public String getWrapperName() {
        return getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return SdkInfo.version();
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return mLifecycle;
    }

    @Override
    public Object callFunction(String func, Map<String, Object> params) {
        PlatformDistribution distribution = PlatformDistribution.getInstance();
        switch (func) {
            case "login":
                PlatformWrapperExternal.getInstance().login(params);
                return null;
            case "logout":
                PlatformWrapperExternal.getInstance().logout(params);
                return null;
            case "switchForActivation":
                switchForActivation();
                return null;
            case "bind":
                distribution.distribute((account, pay) -> account.bind(params), true);
                return null;
            case "unbind":
                distribution.distribute((account, pay) -> account.unbind(params), true);
                return null;
            case "exit":
                distribution.distribute((account, pay) -> account.exit(), true);
                return null;
            case "openUserCenter":
                distribution.distribute((account, pay) -> account.openUserCenter(params), true);
                return null;
            case "getStoreGrade":
                distribution.distribute((account, pay) -> account.getStoreGrade(params), true);
                return null;
            case "openStore":
                distribution.distribute((account, pay) -> account.openStore(params), true);
                return null;
            case "startNewGame":
                distribution.distribute((account, pay) -> account.startNewGame(params), true);
                return null;
            case "getAccountInfo":
            case "hasUserCenter":
            case "openStoreEnable": {
                Object[] ret = {null};
                distribution.distribute((account, pay) -> {
                    if ("getAccountInfo".equals(func)) {
                        ret[0] = account.getAccountInfo(params);
                    } else if ("hasUserCenter".equals(func)) {
                        ret[0] = account.hasUserCenter(params);
                    } else {
                        ret[0] = account.openStoreEnable(params);
                    }
                }, false);
                return ret[0];
            }
            default:
                return callPlugin(func, params);
        }
    }

    /**
     * A public method of that name on the account plugin, else on the pay plugin.
     */
    private Object callPlugin(String func, Map<String, Object> params) {
        PlatformDistribution distribution = PlatformDistribution.getInstance();
        PlatformTemplate account = distribution.getAccountTemplate();
        PlatformTemplate target = hasMethod(account, func) ? account : distribution.getPayTemplate();
        return ClassUtils.invoke(target, "platform", func, params);
    }

    private static boolean hasMethod(Object target, String name) {
        if (target == null) return false;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) return true;
        }
        return false;
    }

    /**
     * The activation view's "switch account": log out, then open the login again.
     */
    private void switchForActivation() {
        PlatformDistribution.getInstance().distribute((account, pay) -> {
            account.logout();
            account.login(new HashMap<>());
        }, true);
    }

    /**
     * "logout" (from the privacy module once an account is deleted): the account plugin logs out
     * and answers logoutCallback.
     */
    @Override
    public void innerCommunication(String key, Map<String, Object> params) {
        if ("logout".equals(key)) {
            PlatformWrapperExternal.getInstance().logout(params);
        }
    }
}
