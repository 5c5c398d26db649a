/*
 * Holds the SDK's single runtime state and routes everything to BaseWrapperManager and FunSdk.
 * init marks the SDK initialized once, registers lifecycle and fold-state callbacks, then starts
 * module setup with a listener that records the platform init result code, passes each module
 * result to the host listener and, after platform init, hands any link in the launch intent to the
 * platform module as openURL. call forwards a named module function only after init, or when that
 * module lists the function as callable before init. Activity lifecycle events reach FunSdk only
 * once initialized, except onCreate and onKeyDown.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FPFoldUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.base.LifecycleCallback;
import com.obterex.sdk.fpx.core.base.OnBridgeHookListener;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FPXInternal {

    /**
     * Holder class: the instance is created when getInstance is first called, and class loading
     * makes that creation happen once.
     */
    private static class InstanceImpl {
        private static final FPXInternal mInstance = new FPXInternal();
    }

    public static FPXInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * 是否已经初始化成功
     */
    private int initCode;
    /**
     * Application context stored by appOnCreate and returned by getContext; null before then.
     */
    private Context mContext;
    @Deprecated
    private OnBridgeHookListener bhListener;
    private boolean isInit = false;

    private FPXInternal() {
    }

    private boolean isInit() {
        return isInit;
    }

    /**
     * 判断某个方法调用是否允许
     *
     * @param wrapper 模块名
     * @param func    方法名
     * @return ture: 允许;
     * false: 不允许
     */
    private boolean allowCalls(String wrapper, String func) {
        // Once init has run every call passes here; before that only the pre-init allow list
        // applies.
        return isInit() || allowNotInitCalls(wrapper, func);
    }

    /**
     * 判断未初始化时是否允许调用某个方法
     *
     * @param wrapper 模块名
     * @param func    方法名
     * @return ture: 允许;
     * false: 不允许
     */
    private boolean allowNotInitCalls(String wrapper, String func) {
        if (TextUtils.isEmpty(wrapper) || TextUtils.isEmpty(func))
            return false;

        LinkedHashMap<String, BaseCoreWrapper> wrappers = BaseWrapperManager.getInstance().getWrappersCache();
        if (wrappers == null || wrappers.isEmpty())
            return false;

        BaseCoreWrapper baseWrapper = wrappers.get(wrapper);
        if (baseWrapper == null) return false;

        Map<String, List<String>> funcs = baseWrapper.allowNotInitCalls();
        if (funcs == null) return false;

        // The allow map is looked up under the wrapper's own name; e.g. before init, call("a",
        // "b") passes only if the cache holds a wrapper under "a" whose allowNotInitCalls map
        // lists "b" under the key "a".
        List<String> params = funcs.get(wrapper);
        boolean contains = params != null && params.contains(func);
        return contains;
    }

    void init(JSONObject json, OnFPXListener fpxListener) {
        // A repeated init after platform init reported code 1 does not start the modules again; it
        // asks the manager to deliver the platform init callback again with that code.
        if (initCode == 1 && fpxListener != null) {
            BaseWrapperManager.getInstance().wrapperCallback("platform", "init", initCode, "", null);
            return;
        }
        OnWrapperListener wrapperListener = getWrapperListener(fpxListener);
        // initOne sets the initialized flag before module init runs, so calls made during module
        // setup already pass allowCalls.
        initOne();
        BaseWrapperManager.getInstance().init(json, wrapperListener);
    }

    /**
     * 调用一次
     */
    void initOne() {
        // A second run only logs, so the callbacks are registered once.
        if (isInit()) {
            FunLog.e("FPXInternal.initOne: already initialized");
            return;
        }
        isInit = true;
        FunSdk.registerLifecycleCallback("FPXInternal", com.obterex.sdk.fpx.core.base.LifecycleCallback.getInstance());
        // The fold callback passes the inverse of collapse, so the manager receives true when the
        // device is not collapsed.
        FPFoldUtil.getInstance().registerCallback("FPXInternal", collapse -> BaseWrapperManager.getInstance().onFoldStateChange(!collapse));
        FunSdk.init(null);
    }

    @Deprecated
    public void setBridgeHookListener(OnBridgeHookListener listener) {
        bhListener = listener;
    }

    @Deprecated
    public OnBridgeHookListener getBridgeHookListener() {
        return bhListener;
    }


    /////////////////////////////////////////////////

    /**
     * 启动时调用（Application#attachBaseContext）
     *
     * @param application application
     * @param context     context
     */
    public void attachBaseContext(Application application, Context context) {
        // Skipped once init has run, so a late attach does not reach the wrappers again.
        if (isInit()) return;
        BaseWrapperManager.getInstance().attachBaseContext(application, context);
    }

    void appOnCreate(Context mContext) {
        this.mContext = mContext;
        BaseWrapperManager.getInstance().appOnCreate(mContext);
    }

    Object call(String wrapperName, String funName, Map<String, ?> params) {
        if (!allowCalls(wrapperName, funName)) {
            FunLog.e("FPXInternal.call: must init begin, please check!");
            return null;
        }

        if (TextUtils.isEmpty(wrapperName)) {
            FunLog.e("FPXInternal.call: wrapperName is empty, please check!");
            return null;
        }

        if (TextUtils.isEmpty(funName)) {
            FunLog.e("FPXInternal.call: funcName is empty, please check!");
            return null;
        }

        // Copies into a new HashMap so the manager always gets a non-null mutable map, empty when
        // params is null.
        HashMap<String, Object> p = new HashMap<>();
        if (params != null) {
            p.putAll(params);
        }
        return BaseWrapperManager.getInstance().call(wrapperName, funName, p);
    }

    /**
     * 用来接收其他模块通过此监听器的回传数据
     */
    private OnWrapperListener getWrapperListener(OnFPXListener fpxListener) {
        return (module, func, result) -> {
            FunLog.i("FPXInternal.wrapperListener > module:{0}, func:{1}, result:{2}", module, func, result);

            // Only the platform/init result updates initCode; results from other modules are just
            // forwarded.
            boolean platformInit = "platform".equals(module) && "init".equals(func);
            if (platformInit) {
                initCode = FunJson.optInt(result, "code");
            }

            if (fpxListener != null) {
                fpxListener.callback(module, func, result.toString());
            }

            if (platformInit) {
                // The launch intent is read only after platform init reports back, so openURL is
                // sent after the init callback is delivered.
                // 初始化完成后处理启动 Intent 中携带的链接
                if (FunSdk.getActivity() != null) {
                    handleIntent(FunSdk.getActivity().getIntent());
                } else {
                    FunLog.e("FPXInternal.init: activity is null");
                }
            }
        };
    }

    /**
     * Only an intent carrying a data URI produces an openURL callback, with code 1 and the URI
     * string under "openURL", posted on the UI thread; exceptions are logged and dropped.
     */
    private void handleIntent(Intent intent) {
        try {
            if (intent == null) {
                FunLog.d("FPXInternal.handleIntent: intent is null");
                return;
            }
            Uri appLinkData = intent.getData();
            if (appLinkData == null) {
                FunLog.d("FPXInternal.handleIntent: appLinkData is null");
                return;
            }
            JSONObject json = new JSONObject();
            json.put("openURL", appLinkData.toString());
            ThreadUtil.runOnUI(() -> BaseWrapperManager.getInstance().wrapperCallback("platform", "openURL", 1, "", json));
        } catch (Exception e) {
            FunLog.w("FPXInternal.handleIntent: exception", e);
        }
    }

    // Activity 生命周期回调接口
    public void onCreate(Activity activity, Bundle savedInstanceState) {

        // Hardware acceleration is requested on the window; a failure is logged and does not stop
        // the forwarding below.
        Window window = null;
        try {
            window = activity.getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Throwable th) {
            FunLog.e("FPXInternal.onCreate fail", th);
        }
        // Unlike the other lifecycle methods this runs even before init, so FunSdk and
        // LifecycleCallback always see the activity's creation.
        FunSdk.onCreated(activity, savedInstanceState);
        com.obterex.sdk.fpx.core.base.LifecycleCallback.getInstance().onCreated(savedInstanceState);
    }

    public void onStart() {
        if (!isInit()) return;
        FunSdk.onStarted();
    }

    public void onResume() {
        if (!isInit()) return;
        FunSdk.onResumed();
    }

    public void onPause() {
        if (!isInit()) return;
        FunSdk.onPaused();
    }

    public void onStop() {
        if (!isInit()) return;
        FunSdk.onStopped();
    }

    public void onRestart() {
        if (!isInit()) return;
        FunSdk.onRestarted();
    }

    public void onNewIntent(Intent intent) {
        if (!isInit()) return;
        // The new intent's link is dispatched before FunSdk sees the intent.
        handleIntent(intent);
        FunSdk.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInit()) return;
        FunSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isInit()) return;
        FunSdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!isInit()) return;
        FunSdk.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        if (!isInit()) return;
        FunSdk.onDestroyed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as FPX.onKeyDown: only a back press that FunViewManager reports as consumed
        // returns true, and it is not gated on init.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return FunViewManager.isConsumeBackPressed();
        }
        return false;
    }

    public Context getContext() {
        return this.mContext;
    }
}
