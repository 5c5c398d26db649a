/*
 * Static entry point the host app uses to drive the SDK: the nested lifecycle class forwards
 * Application and Activity callbacks, init hands configuration and a result listener on, and the
 * call family invokes a named function on a named module. Every route ends in the FPXInternal
 * singleton, which refuses module calls until init has run, except functions a module allows
 * beforehand. The typed call variants turn whatever the module returns into an int, boolean or
 * String, falling back to zero, false or an empty string.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.multidex.MultiDex;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.DLog;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.bitest.BITestManager;
import com.obterex.sdk.fpx.core.utils.AppUtils;
import com.obterex.sdk.fpx.framework.core.Version;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * FPX 对外API
 *
 */
public final class FPX {

    static {
        // Runs once when the class is first loaded, before any of its methods run.
        Version.print();
    }

    public static final String CORE_MODULE_TAG = "fpxCore";

    /**
     * Meant to be called from the matching host Application and Activity callbacks; each forwarder
     * only logs and delegates.
     */
    public final static class lifecycle {
        public static void attachBaseContext(Context baseContext, Application application) {
            // MultiDex is installed and the app context set before anything else, so the later
            // steps can load classes and use FunSdk.
            MultiDex.install(application);
            FunSdk.setAppContext(baseContext);
            FunSdk.setLogEnable(true);
            FunLog.d("FPX.attachBaseContext");
            FPXInternal.getInstance().attachBaseContext(application, baseContext);
            // Activity stack tracking is registered last, after the internal attach step.
            ActivityStackManager.getInstance().register(application);
        }

        public static void onApplicationCreate(Application application) {
            // Secondary processes stop here, so BI test setup and module creation happen only in
            // the main process.
            if (!AppUtils.isMainProcess(application)) {
                FunLog.d("call onCreate is not main process");
                return;
            }
            // BI test setup runs before the modules receive appOnCreate.
            BITestManager.getInstance().init(application);
            FunLog.d("FPX.onApplicationCreate");
            FPXInternal.getInstance().appOnCreate(application.getApplicationContext());
        }

        public static void onCreated(Activity activity, Bundle savedInstance) {
            FPXInternal.getInstance().onCreate(activity, savedInstance);
        }

        public static void onStart() {
            FunLog.v("FPX.lifecycle.onStart");
            FPXInternal.getInstance().onStart();
        }

        public static void onResume() {
            FunLog.v("FPX.lifecycle.onResume");
            FPXInternal.getInstance().onResume();
        }

        public static void onPause() {
            FunLog.v("FPX.lifecycle.onPause");
            FPXInternal.getInstance().onPause();
        }

        public static void onStop() {
            FunLog.v("FPX.lifecycle.onStop");
            FPXInternal.getInstance().onStop();
        }

        public static void onRestart() {
            FunLog.v("FPX.lifecycle.onRestart");
            FPXInternal.getInstance().onRestart();
        }

        public static void onNewIntent(Intent intent) {
            FunLog.v("FPX.lifecycle.onNewIntent");
            FPXInternal.getInstance().onNewIntent(intent);
        }

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            FunLog.v("FPX.lifecycle.onActivityResult > reqCode:{0}, result:{1}, data:{2}",
                    requestCode, resultCode, data);
            FPXInternal.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            FunLog.v("FPX.lifecycle.onRequestPermissionsResult > reqCode:{0}, permissions:{1}, grantResults:{2}",
                    requestCode, permissions, grantResults);
            FPXInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        public static void onConfigurationChanged(Configuration newConfig) {
            FunLog.v("FPX.lifecycle.onConfigurationChanged: {0}", newConfig);
            FPXInternal.getInstance().onConfigurationChanged(newConfig);
        }

        public static void onDestroy() {
            FunLog.v("FPX.lifecycle.onDestroy");
            FPXInternal.getInstance().onDestroy();
        }

        public static boolean onKeyDown(int keyCode, KeyEvent event) {
            FunLog.v("FPX.lifecycle.onKeyDown");
            return FPXInternal.getInstance().onKeyDown(keyCode, event);
        }

        private lifecycle() {
        }
    }


    public static void init(Map<String, Object> params, OnFPXListener fpxListener) {
        FunLog.d("FPX.init > params:{0}", params);
        // The map is wrapped in a JSONObject so both overloads reach the same internal init.
        JSONObject json = new JSONObject(params);
        FPXInternal.getInstance().init(json, fpxListener);
    }

    public static void init(JSONObject json, OnFPXListener fpxListener) {
        FunLog.d("FPX.init > json:{0}", json);
        FPXInternal.getInstance().init(json, fpxListener);
    }

    public static void call(String module, String func, Map<String, ?> p) {
        DLog.logger()
                .module(CORE_MODULE_TAG).clazz(FPX.class).func("call", 3)
                .addArg("module", module).addArg("func", func).addArg("params", p)
                .logDebug();
        FPXInternal.getInstance().call(module, func, p);
    }

    /**
     * Returns 0 when the call is rejected or yields null; an Integer is returned as is, anything
     * else is parsed from its string form, e.g. "42" gives 42 while "4.2" fails, is logged and
     * gives 0.
     */
    public static int callInt(String module, String func, Map<String, ?> p) {
        FunLog.v("FPX.callInt > wrapper:{0}, func:{1}, p:{2}", module, func, p);
        Object result = FPXInternal.getInstance().call(module, func, p);
        FunLog.v("FPX.callInt > result:{0}", result);
        if (result == null) {
            return 0;
        }

        if (result instanceof Integer) {
            return (int) result;
        }

        int i = 0;
        try {
            i = Integer.parseInt(result.toString());
        } catch (Exception e) {
            FunLog.e("[FPX|callInt] callInt: ", e);
        }
        return i;
    }

    /**
     * Returns false for a rejected or null result; a non-Boolean goes through
     * Boolean.parseBoolean, so "TRUE" gives true while "1" or "yes" gives false.
     */
    public static boolean callBool(String module, String func, Map<String, ?> p) {
        FunLog.v("FPX.callBool > wrapper:{0}, func:{1}, p:{2}", module, func, p);
        Object result = FPXInternal.getInstance().call(module, func, p);
        FunLog.v("FPX.callBool > result:{0}", result);
        if (result == null) {
            return false;
        }

        if (result instanceof Boolean) {
            return (boolean) result;
        }

        boolean b = false;
        try {
            b = Boolean.parseBoolean(result.toString());
        } catch (Exception e) {
            FunLog.e("[FPX|callBool] callBool: ", e);
        }
        return b;
    }

    /**
     * Returns "" for a rejected or null result, otherwise the result's string form.
     */
    public static String callString(String module, String func, Map<String, ?> p) {
        FunLog.v("FPX.callString > wrapper:{0}, func:{1}, p:{2}", module, func, p);
        Object result = FPXInternal.getInstance().call(module, func, p);
        FunLog.v("FPX.callString > result:{0}", result);
        if (result == null) {
            return "";
        }

        if (result instanceof String) {
            return (String) result;
        }

        String erg = "";
        try {
            erg = result.toString();
        } catch (Exception e) {
            FunLog.e("[FPX|callString] failed: ", e);
        }
        return erg;
    }

    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, and only when FunViewManager reports that a view consumes
        // it; other keys return false so the host handles them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return FunViewManager.isConsumeBackPressed();
        }
        return false;
    }

    /**
     * The splash class is looked up by name at run time, so this code needs no compile-time
     * reference to it; it is built with its no-argument constructor and given the activity through
     * onCreated.
     */
    public static void callGoogleSplash(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.obterex.sdk.fpx.Splash");
            Object instance = clazz.getConstructor().newInstance();
            Method setActivity = clazz.getMethod("onCreated", Activity.class);
            setActivity.invoke(instance, activity);
        } catch (Exception e) {
            FunLog.w("[FPX|callGoogleSplash] failed: " + e);
        }
    }
}
