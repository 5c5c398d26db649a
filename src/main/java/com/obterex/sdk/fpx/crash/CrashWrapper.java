/*
 * Public entry point of the crash module. One eagerly built instance forwards each lifecycle call
 * first to the base wrapper and then to a WrapperInternal. It routes named function calls to
 * whichever crash back end that helper selected. attachBaseContext must run before init and
 * callFunction, because the back end is chosen there.
 */
package com.obterex.sdk.fpx.crash;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

/**
 * crash模块中间者
 */
public class CrashWrapper extends BaseCoreWrapper {

    private final WrapperInternal mInternal = new WrapperInternal();

    private static final CrashWrapper sInstance;

    static {
        FunLog.logVersion("fpx.wrapper.crash", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
        // Built in the static block right after the version log, so the instance exists before any
        // getInstance call.
        sInstance = new CrashWrapper();
    }

    /**
     * 获取单例对象
     */
    public static CrashWrapper getInstance() {
        return sInstance;
    }

    private CrashWrapper() {
    }

    @Override
    public void attachBaseContext(Application application, Context base, String config) {
        super.attachBaseContext(application, base, config);
        mInternal.attachBaseContext(application, base, config);
    }

    @Override
    public void init(Map<String, String> configs, OnWrapperListener listener) {
        super.init(configs, listener);
        mInternal.init(configs, listener);
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }
    @Override
    public Object callFunction(String function, Map<String, Object> paramCollection) {
        // Dispatches by name through ClassUtils onto the selected template; if no back end was
        // attached, getTemplate yields null and that null is what gets passed.
        return ClassUtils.invoke(mInternal.getTemplate(), "crash", function, paramCollection);
    }
}
