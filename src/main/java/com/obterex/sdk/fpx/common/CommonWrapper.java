/*
 * Exposes the common module to the core as a single wrapper. Each lifecycle step runs the base
 * class first and then WrapperInternal, which fans the step out to the loaded plugins. Function
 * calls and activity lifecycle events go to that same WrapperInternal instance.
 */
package com.obterex.sdk.fpx.common;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.HashMap;
import java.util.Map;

public class CommonWrapper extends BaseCoreWrapper {
    /**
     * Created once in the static initializer, right after the version is logged, so the log line
     * appears when the class first loads.
     */
    private static final CommonWrapper sInstance;

    static {
        FunLog.logVersion("fpx.wrapper.common", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
        sInstance = new CommonWrapper();
    }

    public static CommonWrapper getInstance() {
        return sInstance;
    }

    /**
     * Holds the plugin list for the process, since the private constructor is called only from the
     * static initializer.
     */
    private final WrapperInternal mInternal = new WrapperInternal();

    private CommonWrapper() {
        super();
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        super.attachBaseContext(application, context, config);
        mInternal.attachBaseContext(application, context, config);
    }

    @Override
    public void appOnCreate(Context appContext) {
        super.appOnCreate(appContext);
        mInternal.appOnCreate(appContext);
    }

    @Override
    public void init(Map<String, String> config, OnWrapperListener listener) {
        super.init(config, listener);
        mInternal.init(config, listener);
    }

    @Override
    public String getWrapperName() {
        return getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> functionParams) {
        return mInternal.callFunction(functionName, functionParams);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return mInternal;
    }

    /**
     * Built fresh on each call, so a caller can change the returned map without affecting later
     * calls.
     */
    @Override
    public Map<String, String[]> getModuleFunctionMap() {
        Map<String, String[]> map = new HashMap<>();
        map.put("webview:show", new String[]{"common", "showWebView"});
        map.put("webview:close", new String[]{"common", "closeWebView"});
        return map;
    }
}
