/*
 * Boots and drives a set of pluggable SDK modules ("wrappers"), each held once under a module name
 * in an ordered cache. attachBaseContext must run first: it builds the cache from a few built-in
 * classes plus the modules listed in local config, then collects cross-module call redirects. init
 * then runs a chain: it merges game server settings and fetches remote config. After that comes
 * the privacy check, then permission requests, and only then is each module initialised.
 * Afterwards call routes requests to modules, lifecycle events fan out to every module, and
 * results flow back through wrapperCallback to the global listener and every registered callback.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.log.DLog;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.proxy.DataProxy;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.base.OnBridgeHookListener;
import com.obterex.sdk.fpx.core.base.OnWrapperCallback;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.data.DataProxyImpl;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.FPXUtil;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class BaseWrapperManager {

    /**
     * Keyed by module name in insertion order: built-in modules first, then config modules in
     * config order. Lifecycle fan-out and init follow this order. A config entry reusing a
     * built-in name replaces the instance but keeps the original position.
     */
    private final LinkedHashMap<String, BaseCoreWrapper> mWrappersCache = new LinkedHashMap<>();
    /**
     * Created eagerly when the class loads, so the constructor's DataProxy setup happens before
     * any caller can reach the manager.
     */
    private static final BaseWrapperManager sInstance = new BaseWrapperManager();
    private OnWrapperListener globalWrapperListener;
    /**
     * A concurrent map, so listeners can register or unregister from another thread while
     * callbackWrapper is iterating.
     */
    private final Map<String, OnWrapperCallback> wrapperCallbackMap = new ConcurrentHashMap<>();
    /**
     * 交叉调用Module之间的映射关系
     */
    private final Map<String, String[]> transformFunctionMap = new HashMap<>();

    /**
     * Installs the data implementation once for the whole process, because only the single eager
     * instance ever runs this constructor.
     */
    private BaseWrapperManager() {
        DataProxy.setDataImpl(new DataProxyImpl());
    }

    public static BaseWrapperManager getInstance() {
        return sInstance;
    }

    /**
     * Requires attachBaseContext to have filled the cache. An empty cache means no module loaded,
     * so init logs and stops without storing the listener, and wrapperCallback then has no global
     * listener to report to.
     */
    public void init(JSONObject data, OnWrapperListener listener) {
        if (mWrappersCache.isEmpty()) {
            FunLog.e("init error, may be no config application, or failed to read config file, please check!");
            return;
        }
        this.globalWrapperListener = listener;
        //更新游戏传入的servers配置
        initByGame(data);

        getConfig(data, listener);
    }

    /**
     * Each step waits for the previous one's callback: remote config first, then privacy, then
     * permissions, then module init. A privacy refusal ends the chain before any module's init
     * runs.
     */
    private void getConfig(JSONObject data, final OnWrapperListener listener) {
        FunLog.d("start getConfig");
        //fetch远程配置
        ConfigTools.INSTANCE.getRemoteConfig(data, jsonObject -> initPrivacy(data, isAccept -> {
            // Reported as code -1004 under module "platform" and task "init", so the game learns
            // that initialisation stopped here.
            if (!isAccept) {
                wrapperCallback("platform", "init",
                        -1004, "privacy refused, fpx module forbid", null);
                return;
            }
            //collect need permissions
            List<PermissionInfo> permissionList = new ArrayList<>();
            // Permission requests are gathered from every module, including the permission module
            // itself, so that one prompt flow can cover them all.
            for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
                permissionList.addAll(wrapper.providerPermission());
            }

            BaseCoreWrapper permissionCoreWrapper = mWrappersCache.get("permission");
            // Permission prompting only happens when a module named "permission" exists and has
            // the expected type. Otherwise modules initialise at once, with no permission request.
            if (permissionCoreWrapper instanceof PermissionBaseWrapper) {
                if (permissionList.isEmpty()) {
                    initWrapper(data, listener);
                } else {
                    FunLog.d("permission module init");
                    ((PermissionBaseWrapper) permissionCoreWrapper).init(permissionList, () -> {
                        FunLog.d("permission module complete");
                        initWrapper(data, listener);
                    });
                }
            } else {
                initWrapper(data, listener);
            }
        }));
    }

    /**
     * Calls back true whenever there is no privacy module, or the one found has the wrong type.
     * Only a real privacy module can return false, which blocks the rest of init.
     */
    private void initPrivacy(JSONObject data, final ICommonCallback<Boolean> listener) {
        // The config is settled here (a remote config that init waited for is merged): BI starts.
        FPXLogAgent.getInstance().init();
        if (mWrappersCache.containsKey("privacy")) {
            FunLog.d("start privacy module");
            BaseCoreWrapper privacyWrapper = mWrappersCache.get("privacy");
            if (privacyWrapper instanceof PrivacyBaseWrapper) {
                FunLog.d("start privacy module init");
                ((PrivacyBaseWrapper) privacyWrapper).init(data, isAccept -> listener.callback(isAccept));
            } else {
                FunLog.e("init error, privacy module instanceof error. plz check!");
                listener.callback(true);
            }
        } else {
            listener.callback(true);
        }
    }

    /**
     * Flattens the top-level JSON into string pairs with optString. For example
     * {"a":1,"b":{"x":2}} becomes a="1" and b="{\"x\":2}". A null data leaves params null.
     */
    private void initWrapper(JSONObject data, final OnWrapperListener listener) {
        Map<String, String> params = null;
        if (data != null) {
            params = new HashMap<>(16);
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = data.optString(key);
                params.put(key, value);
            }
        }
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            // Each module gets both forms of the same input, the raw JSON and the flattened map,
            // in that order. Both calls happen one module after another before the loop moves on.
            wrapper.init(data, listener);//gameData也传递
            wrapper.init(params, listener);
        }
    }

    /**
     * Returns early without loading any module when the local config is missing or empty. The
     * cache then stays empty, and later init and appOnCreate calls only log errors.
     */
    public void attachBaseContext(Application application, Context context, Map<String, String> params) {
        FPXUtil.printFPXVersion(ConfigTools.INSTANCE.getFPXBuildVersion(context));
        //读本地fpx配置
        JSONObject fpxJson = ConfigTools.INSTANCE.getFpxConfig(context);
        FunLog.v("BaseWrapperManager.attachBaseContext >> local.fpxConfig: {0}", fpxJson);
        if (fpxJson == null || fpxJson.length() == 0) {
            FunLog.e("init fpx config file failed, application end");
            return;
        }

        LinkedHashMap<String, JSONObject> wrapperMap = ConfigTools.INSTANCE.getWrapperConfig(context);
        LinkedHashMap<BaseCoreWrapper, JSONObject> jsonMap = new LinkedHashMap<>();

        // Built-in modules are loaded before config modules. Each gets an empty JSON object as its
        // config and so receives "{}" in attachBaseContext.
        attachHardCodeWrapper(jsonMap);
        if (wrapperMap != null && !wrapperMap.isEmpty()) {
            //通过反射生成对应的wrapper实例
            for (JSONObject jsonObject : wrapperMap.values()) {
                String wrapperName = jsonObject.optString("module_name");
                String wrapperClassName = jsonObject.optString("module_class_name");
                BaseCoreWrapper wrapper = ClassUtils.classLoading(wrapperClassName);
                // An entry is skipped with a warning when its module_name is empty or its class
                // cannot be loaded. Other entries still load.
                if (!TextUtils.isEmpty(wrapperName) && wrapper != null) {
                    mWrappersCache.put(wrapperName, wrapper);
                    jsonMap.put(wrapper, jsonObject);
                    String version = wrapper.getWrapperVersion();
                    FunLog.d("wrapper:{0}_v{1}, init instance success", wrapperName, version);
                } else {
                    FunLog.w("wrapper:{0} init instance failed", wrapperName);
                }
            }
        }

        //根据app_id判断是否为海外版本
        String appId = (String) ConfigTools.INSTANCE.getFpxConfigByKey("app_id");
        // Sets the global flag from app_id. For example "com.demo.cn.game", lowercased, contains
        // ".cn.", so the flag is false; "com.demo.game" gives true. An empty or missing app_id
        // leaves the flag untouched.
        if (!TextUtils.isEmpty(appId)) {
            FunLanguageUtils.setAPPGlobal(!appId.toLowerCase().contains(".cn."));
        }

        // Iterates jsonMap, which is keyed by instance, so every instance created above gets
        // attachBaseContext with its own config serialised as a string.
        for (Map.Entry<BaseCoreWrapper, JSONObject> entity : jsonMap.entrySet()) {
            entity.getKey().attachBaseContext(application, context, entity.getValue().toString());
        }
        // Must run after every module is loaded, because it reads each cached module's redirect
        // table.
        initTransformFunc();
    }

    /**
     * Only the "servers" object is forwarded, wrapped as {"servers": ...}. A missing or empty
     * servers object changes nothing.
     */
    private void initByGame(JSONObject data) {
        JSONObject jsonObject = FunJson.optJObject(data, "servers", null);
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                JSONObject gameParams = new JSONObject();
                FunJson.put(gameParams, "servers", jsonObject);
                ConfigTools.INSTANCE.gameConfigJsonUpdate(gameParams);
            } catch (Exception e) {
                FunLog.e("init attachBaseContext params failed", e);
            }
        }
    }

    /**
     * Same as the three-argument form, which does not read the params map.
     */
    public void attachBaseContext(Application application, Context context) {
        attachBaseContext(application, context, null);
    }

    /**
     * Runs even when no module is loaded, only logging an error, so the call is safe before the
     * cache is filled.
     */
    public void appOnCreate(Context context) {
        FunLog.d("appOnCreate ");
        if (mWrappersCache.size() <= 0) {
            FunLog.e("don't have a module, please check config file!");
        }
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.appOnCreate(context);
        }
    }

    /**
     * A module that is present always handles the call directly. Redirects are consulted only when
     * the name is not in the cache, for example when it is not loaded or was never listed.
     */
    public Object call(String moduleName, String funcName, Map<String, Object> params) {
        BaseCoreWrapper wrapper = mWrappersCache.get(moduleName);
        if (wrapper != null) {
            return wrapper.callFunction(funcName, params);
        } else {

            // Redirect keys take the form "module:function". A table entry of ["shop","purchase"]
            // for "pay:buy" turns call("pay","buy",p) into call("shop","purchase",p).
            String key = moduleName + ":" + funcName;
            String[] strings = transformFunctionMap.get(key);
            if (strings == null || strings.length < 2) {
                wrapperCallback(moduleName, funcName, -1001, "NoSuchModule, please check whether call moduleName error, or module has forbid", null);
                DLog.logger()
                        .module("fpxCore")
                        .clazz(this)
                        .func("call", 3)
                        .msgAppend("NoSuchModule, call impl module fail: ")
                        .msgAppend(moduleName)
                        .addArg("module", moduleName)
                        .addArg("func", funcName)
                        .addArg("params", params)
                        .logWarn();
                return null;
            }
            String transformModule = strings[0];
            String transformFunc = strings[1];
            // The marker keys are written only on the first hop, so after chained redirects they
            // still hold the module and function the caller first asked for.
            if (!params.containsKey("fpx-old-module---")) {
                params.put("fpx-old-module---", moduleName);
                params.put("fpx-old-function---", funcName);
            }
            FunLog.v("FPX.call to transform > wrapper:{0}, func:{1}", transformModule, transformFunc);
            return call(transformModule, transformFunc, params);
        }
    }

    /**
     * The name "all" broadcasts to every cached module in cache order. Any other name reaches at
     * most one module, and an unknown name is only logged.
     */
    public void innerCommunication(String wrapperName, String key, Map<String, Object> params) {
        FunLog.d("innerCommunication: {0}", wrapperName);
        if ("all".equals(wrapperName)) {
            for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
                if (wrapper != null) {
                    wrapper.innerCommunication(key, params);
                } else {
                    FunLog.d("all innerCommunication: {0} is null", wrapperName);
                }
            }
        } else {
            BaseCoreWrapper wrapper = mWrappersCache.get(wrapperName);
            if (wrapper != null) {
                wrapper.innerCommunication(key, params);
            } else {
                FunLog.d("innerCommunication: {0} is null", wrapperName);
            }
        }
    }

    /**
     * 读取FPX一级指定key的配置
     *
     * @param key 一级key
     */
    @Deprecated
    public Object getFpxConfig(String key) {
        return ConfigTools.INSTANCE.getFpxConfigByKey(key);
    }

    /**
     * 读取FPX指定domain 的配置
     *
     * @param domain domain
     * @return domain对应的url
     */
    @Deprecated
    public String getHttpDomainUrl(String domain) {
        return ConfigTools.INSTANCE.getHttpDomainUrl(domain);
    }

    /**
     * 获取http_domain配置中指定的domain的配置替换
     *
     * @param domain domain
     * @return 配置
     */
    @Deprecated
    public JSONObject getHttpDomainConfig(String domain) {
        return ConfigTools.INSTANCE.getHttpDomainConfig(domain);
    }

    @Deprecated
    public JSONArray getProductLocalConfig() {
        return ConfigTools.INSTANCE.getProductLocalConfig();
    }

    /**
     * 返回数据给调用者
     */
    public void wrapperCallback(String wrapperName, String taskName, int code, String msg, JSONObject data) {
        // Takes a JSONObject payload and hands it to wrapperCallback2, which also accepts any
        // payload type.
        wrapperCallback2(wrapperName, taskName, code, msg, data);
    }

    /**
     * 返回数据给调用者
     */
    public void wrapperCallback2(String wrapperName, String taskName, int code, String msg, Object data) {
        // Builds {"code":c,"msg":m,"data":d}, with a null data stored as "" so the key is always
        // present. The global listener gets the JSON object, and the bridge hook gets its string
        // form.
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("msg", msg);
            result.put("data", (data == null ? "" : data));
            if (globalWrapperListener != null) {
                FunLog.d("callback success wrapperName:{0},funcName:{1},result:{2}", wrapperName, taskName, result);
                globalWrapperListener.onModule(wrapperName, taskName, result);

                OnBridgeHookListener bridgeHookListener = FPXInternal.getInstance().getBridgeHookListener();
                if (bridgeHookListener != null) {
                    bridgeHookListener.callback(wrapperName, taskName, result.toString());
                }
            } else {
                FunLog.w("BaseWrapperManager: callback fail: must set global listener");
            }
            // Registered callbacks are notified whether or not a global listener is set. Any
            // exception from building or delivering the result is caught and only logged.
            callbackWrapper(wrapperName, taskName, result);

        } catch (Exception e) {
            FunLog.w("BaseWrapperManager: wrapper callback fail", e);
        }
    }

    /**
     * 注册FPX数据异步回调
     *
     * @param wrapperName 回调key
     */
    public void registerOnWrapperCallbackListener(String wrapperName, OnWrapperCallback listener) {
        // Each name keeps one listener, so registering again under the same name replaces the
        // earlier one. An empty name or a null listener is ignored.
        if (!TextUtils.isEmpty(wrapperName) && listener != null) {
            wrapperCallbackMap.put(wrapperName, listener);
        }
    }

    /**
     * 移除某个回调
     */
    public void unregisterOnWrapperCallbackListener(String key) {
        wrapperCallbackMap.remove(key);
    }

    /**
     * 通知所有已注册的回调
     */
    private void callbackWrapper(String wrapperName, String taskName, JSONObject data) {
        // Each listener runs inside its own try block, so one that throws is logged and the
        // remaining listeners are still called.
        for (Map.Entry<String, OnWrapperCallback> entry : wrapperCallbackMap.entrySet()) {
            String key = entry.getKey();
            OnWrapperCallback value = entry.getValue();
            if (value != null) {
                try {
                    value.callback(wrapperName, taskName, data);
                } catch (Exception e) {
                    FunLog.w("callbackBridge fail: {0}", key, e);
                }
            }
        }
    }

    /**
     * Activity lifecycle events, like those below, reach every cached module in cache order:
     * built-in modules first, then config modules.
     */
    public void onCreated(Bundle savedInstanceState) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onCreated(savedInstanceState);
        }
    }

    public void onStart() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onStart();
        }
    }

    public void onResume() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onResume();
        }
    }

    public void onPause() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onPause();
        }
    }

    public void onStop() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onStop();
        }
    }

    public void onRestart() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onConfigurationChanged(newConfig);
        }
    }

    public void onFoldStateChange(boolean isInFoldScreenMode) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onFoldStateChange(isInFoldScreenMode);
        }
    }

    public void onDestroy() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onDestroy();
        }
    }

    /**
     * Returns the manager's own map rather than a copy, so any change made through it alters
     * routing and lifecycle fan-out.
     */
    public LinkedHashMap<String, BaseCoreWrapper> getWrappersCache() {
        return mWrappersCache;
    }

    @Deprecated
    public boolean isSandbox() {
        return ConfigTools.INSTANCE.isSandbox();
    }

    /**
     * Modules are merged in cache order, so when two modules declare the same "module:function"
     * key, the one later in the cache wins.
     */
    private void initTransformFunc() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            Map<String, String[]> map = wrapper.getModuleFunctionMap();
            if (map != null && !map.isEmpty()) {
                transformFunctionMap.putAll(map);
            }
        }
    }

    /**
     * The two arrays are parallel: index i pairs a class name with the module name it is cached
     * under. A class that fails to load is skipped without any log.
     */
    private void attachHardCodeWrapper(LinkedHashMap<BaseCoreWrapper, JSONObject> jsonMap) {
        String[] wrapperJavaClass = {
                "com.obterex.sdk.fpx.core.wrapper.stats.StatsWrapper",
                "com.obterex.sdk.fpx.tools.ToolsWrapper",
                "com.obterex.sdk.fpx.permission.PermissionWrapper"
        };
        String[] wrapperJavaModule = {
                "tracking",
                "tools",
                "permission"
        };
        for (int i = 0; i < wrapperJavaClass.length; i++) {
            BaseCoreWrapper wrapper = ClassUtils.classLoading(wrapperJavaClass[i]);
            if (wrapper != null) {
                mWrappersCache.put(wrapperJavaModule[i], wrapper);
                jsonMap.put(wrapper, new JSONObject());
                FunLog.v("BaseWrapperManager::attachHardCodeWrapper > {0} # {1}", wrapperJavaModule[i], wrapperJavaClass[i]);
            }
        }
    }
}
