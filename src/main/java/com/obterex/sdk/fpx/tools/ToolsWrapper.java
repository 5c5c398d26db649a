/*
 * Entry point of the tools feature in the wrapper framework. It passes each lifecycle step,
 * function call and permission query to its own WrapperInternal. The instance is built lazily,
 * under a lock, on the first getInstance call. init gives the internal object a listener that
 * reports each result to the wrapper manager under the "tools" group.
 */
package com.obterex.sdk.fpx.tools;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ToolsWrapper extends BaseCoreWrapper {

    //internal
    static {
        FunLog.logVersion("fpx.framework.wrapper-tools", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
    }
    /**
     * Stays null until the first getInstance call. The synchronized method keeps two threads from
     * building two instances.
     */
    private static ToolsWrapper sInstance = null;
    private final WrapperInternal mInternal = new WrapperInternal();

    //api
    public static synchronized ToolsWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new ToolsWrapper();
        }
        return sInstance;
    }
    private ToolsWrapper() {
    }

    //lifecycle ------------------------------
    @Override
    public void attachBaseContext(Application application, Context context, String configContent) {
        // The base class sees the config before the internal object does.
        super.attachBaseContext(application, context, configContent);
        mInternal.attachBaseContext(application, context, configContent);
    }

    @Override
    public void init(Map<String, String> configContent, OnWrapperListener listener) {
        super.init(configContent, listener);
        mInternal.init(configContent, (method, code, msg, data) -> {
            // A missing payload becomes an empty object, so every tools callback carries a data
            // object.
            if (data == null) {
                data = new JSONObject();
            }
            BaseWrapperManager.getInstance().wrapperCallback("tools", method, code, msg, data);
        });
    }

    @Override
    public void preInit() {
        // The base step runs first, then the internal one.
        super.preInit();
        mInternal.preInit();
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "25.9.0";
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return mInternal;
    }

    @Override
    public Object callFunction(String name, Map<String, Object> param) {
        return mInternal.callFunction(name, param);
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        return mInternal.providerPermission();
    }
}
