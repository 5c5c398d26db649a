/*
 * Base class of an SDK module. A manager hands it its config text and a listener, calls init and
 * callFunction, and passes Activity lifecycle events through. Each lifecycle method asks
 * getWrapperLifecycleTemplate for the template on every call and forwards the event to it; when
 * the result is null it does nothing, so a module without such hooks can return null. The other
 * hooks default to doing nothing or to empty or null answers, so a subclass overrides only what it
 * uses.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * FPX 模块: loaded by name from the module config (module_class_name) and driven by
 * BaseWrapperManager. The lifecycle goes on to the module's WrapperLifecycleTemplate.
 */
public abstract class BaseCoreWrapper {

    /**
     * The raw config text given to attachBaseContext; null until that has run.
     */
    protected String mConfig;
    /**
     * Only the Map form of init sets this; the JSONObject form leaves it as it was.
     */
    protected OnWrapperListener mListener;

    /**
     * A subclass that overrides this must call super, or mConfig stays unset.
     */
    public void attachBaseContext(Application application, Context context, String config) {
        mConfig = config;
    }

    /**
     * Application.onCreate; runs preInit, the early init of the modules that need it.
     */
    public void appOnCreate(Context context) {
        // preInit runs only from here, so a subclass that overrides appOnCreate without calling
        // super loses its early init.
        preInit();
    }

    public void preInit() {
    }

    public void init(JSONObject params, OnWrapperListener listener) {
    }

    public void init(Map<String, String> params, OnWrapperListener listener) {
        mListener = listener;
    }

    public abstract String getWrapperName();

    public abstract String getWrapperVersion();

    public abstract WrapperLifecycleTemplate getWrapperLifecycleTemplate();

    public abstract Object callFunction(String func, Map<String, Object> params);

    /**
     * @return the permissions this module needs, never null
     */
    public List<PermissionInfo> providerPermission() {
        // A new list on each call, so callers may add to it.
        return new ArrayList<>();
    }

    /**
     * @return "module:func" to {module, func} redirects for calls to modules that are not loaded
     */
    public Map<String, String[]> getModuleFunctionMap() {
        // Null means there are no redirects, so callers must check for null.
        return null;
    }

    /**
     * @return the functions that may be called before FPX.init, keyed by this module's name
     */
    public Map<String, List<String>> allowNotInitCalls() {
        // Null means no function of this module may be called before init.
        return null;
    }

    public void innerCommunication(String key, Map<String, Object> params) {
    }

    public void onCreated(Bundle savedInstanceState) {
        // The template is fetched again for each event, so one created after attach is still
        // reached.
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onCreated(savedInstanceState);
    }

    public void onStart() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onStart();
    }

    public void onResume() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onResume();
    }

    public void onPause() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onPause();
    }

    public void onStop() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onStop();
    }

    public void onRestart() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onRestart();
    }

    public void onNewIntent(Intent intent) {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onConfigurationChanged(newConfig);
    }

    public void onFoldStateChange(boolean isInFoldScreenMode) {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onFoldStateChange(isInFoldScreenMode);
    }

    public void onDestroy() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onDestroy();
    }
}
