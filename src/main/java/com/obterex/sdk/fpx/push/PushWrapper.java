/*
 * Entry point of the push feature in the wrapper framework: one eagerly built instance that hands
 * each step to a WrapperInternal. attachBaseContext and init call the base class first and then
 * the internal object, which loads and readies the configured push modules. callFunction and the
 * lifecycle template both go straight to that same object.
 */
package com.obterex.sdk.fpx.push;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class PushWrapper extends BaseCoreWrapper{
    //internal
    static {
        // Logs this module's identity and build values once, when the class loads.
        FunLog.logVersion("fpx.wrapper.push", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
    }
    private static final PushWrapper sInstance = new PushWrapper();
    private final WrapperInternal mInternal = new WrapperInternal();

    //api
    public static PushWrapper getInstance() {
        return sInstance;
    }
    private PushWrapper() {

    }

    @Override
    public void attachBaseContext(Application application, Context context, String configContent) {
        super.attachBaseContext(application, context, configContent);
        mInternal.attachBaseContext(application, context, configContent);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> configContent, OnWrapperListener listener) {
        super.init(configContent, listener);
        mInternal.init(configContent, listener);
    }

    @Override
    public String getWrapperName() {
        // The name is the class's full name, so it changes if the package or class is renamed.
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1-beta";
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return mInternal;
    }

    @Override
    public Object callFunction(String name, Map<String, Object> param) {
        return mInternal.callFunction(name, param);
    }
}
