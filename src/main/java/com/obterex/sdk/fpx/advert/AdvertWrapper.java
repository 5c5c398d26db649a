/*
 * Presents the advert module to the core as a singleton wrapper. Each lifecycle step first runs
 * the BaseCoreWrapper behaviour and then passes on to AdvertWrapperInternal, which holds the
 * plugins. Function calls, permissions and the activity lifecycle template are all delegated to
 * that same internal instance, so this wrapper keeps no plugin state of its own.
 */
package com.obterex.sdk.fpx.advert;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.framework.advert.Version;

import java.util.List;
import java.util.Map;

/**
 * advert模块: event tracking, invite links and conversion data through the plugins of its
 * sdk_list (Facebook, Firebase, AppsFlyer, Unity Ads).
 */
public class AdvertWrapper extends BaseCoreWrapper {
    private static final AdvertWrapper sInstance;

    static {
        // Version.print runs once, when the class is first loaded, before the instance exists.
        Version.print();
        sInstance = new AdvertWrapper();
    }

    public static AdvertWrapper getInstance() {
        return sInstance;
    }

    private final AdvertWrapperInternal mInternal = AdvertWrapperInternal.getInstance();

    private AdvertWrapper() {
        super();
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        // The base wrapper sees the config before the plugins are built from it.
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
        mInternal.init();
    }

    @Override
    public String getWrapperName() {
        return getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return Version.sdkVersion();
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> functionParams) {
        return mInternal.callFunction(functionName, functionParams);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // Returning the internal instance lets activity events reach it directly, and it then fans
        // them out to every plugin.
        return mInternal;
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        return mInternal.providerPermission();
    }
}
