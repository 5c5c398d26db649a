/*
 * Public entry point of the privacy module, created once when the class loads. Each lifecycle call
 * goes to the base wrapper first and then to WrapperInternal. callFunction hands any named call,
 * through reflection, to the PrivacyTemplate that WrapperInternal loaded. attachBaseContext must
 * run before init; otherwise no template exists and init reports consent as granted right away.
 */
package com.obterex.sdk.fpx.privacy;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.Map;

import org.json.JSONObject;

public class PrivacyWrapper extends PrivacyBaseWrapper {

    private static final PrivacyWrapper sInstance;

    static {
        FunLog.logVersion("fpx.wrapper.privacy"
                , "25.9.0"
                , "25.9.0"
                , "13fade2c97da654c64522599129d85a4961bee63");
        sInstance = new PrivacyWrapper();
    }


    public static PrivacyWrapper getInstance() {
        return sInstance;
    }

    private final WrapperInternal mInternal = new WrapperInternal();


    /**
     * Private, so only the static block creates an instance.
     */
    private PrivacyWrapper() {}

    public void attachBaseContext(Application app, Context appctx, String cfg) {
        super.attachBaseContext(app, appctx, cfg);
        mInternal.attachBaseContext(app, appctx, cfg);
    }

    public void appOnCreate(Context application) {
        super.appOnCreate(application);
        mInternal.appOnCreate(application);
    }

    public void init(JSONObject params, OnPrivacyWrapperListener pwl) {
        mInternal.init(params, pwl);
    }

    @Deprecated
    public void init(Map<String, String> params, OnPrivacyWrapperListener pwl) {
        // Converts the map to a JSONObject; a null map is passed on as null.
        JSONObject objs = (params != null) ? new JSONObject(params) : null;
        mInternal.init(objs, pwl);
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

    /**
     * @return 此处返回一个可用的实现类
     */
    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // Null when no sdk_list entry produced a template.
        return mInternal.getTemplateImp();
    }

    @Override
    public Object callFunction(String methodName, Map<String, Object> objMap) {
        // Passes the loaded template, which may be null, to ClassUtils.invoke together with the
        // "privacy" tag, the method name and its argument map.
        return ClassUtils.invoke(mInternal.getTemplateImp(), "privacy", methodName, objMap);
    }
}
