/*
 * Loads the plugin classes listed in the config and forwards lifecycle events and function calls
 * to them. attachBaseContext must run first: it parses the config's sdk_list, creates each named
 * CommonTemplate subclass by reflection and stores the instances in order. All later methods only
 * iterate that list, so they do nothing if loading failed or found no plugins.
 */
package com.obterex.sdk.fpx.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrapperInternal extends WrapperLifecycleTemplate {
    /**
     * Plugins in sdk_list order; attachBaseContext appends to this list and nothing clears it.
     */
    private final List<CommonTemplate> commonTemplateList = new ArrayList<>();

    void attachBaseContext(Application application, Context context, String config) {
        JSONObject json = JsonUtils.parseObject(config);
        if (json == null) {
            FunLog.e("common module init failed, please check config file");
            return;
        }
        // A missing, non-array or empty sdk_list stops loading with an error log and leaves the
        // list empty.
        JSONArray sdkList = json.optJSONArray("sdk_list");
        if (sdkList == null || sdkList.length() == 0) {
            FunLog.e("common module init failed, please check config file");
            return;
        }
        // Non-object entries are skipped, as are classes that fail ClassUtils.checkClass or yield
        // no instance, and one bad entry does not stop the rest.
        for (int i = 0; i < sdkList.length(); i++) {
            JSONObject sdk = sdkList.optJSONObject(i);
            if (sdk == null) continue;
            String className = sdk.optString("plugin_class_name");
            CommonTemplate instance = null;
            if (ClassUtils.checkClass(className, CommonTemplate.class)) {
                instance = ClassUtils.getInstance(className, CommonTemplate.class);
            }
            if (instance != null) {
                // A plugin is added to the list only after its attachBaseContext call returns.
                instance.attachBaseContext(context, sdk.toString());
                commonTemplateList.add(instance);
            }

        }
    }

    void appOnCreate(Context appContext) {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.appOnCreate(appContext);
        }
    }

    void init(Map<String, String> config, OnWrapperListener listener) {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.init(config, listener);
        }
    }

    /**
     * Searches plugins in list order and invokes the first public method, inherited ones included,
     * whose name matches, passing functionParams as its only argument. A thrown exception or an
     * argument mismatch is logged and ends the search in that plugin only, so a later plugin with
     * the same method name can still run. The result is null when nothing matches or the method is
     * void.
     */
    public Object callFunction(String functionName, Map<String, Object> functionParams) {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            for (Method method : commonTemplate.getClass().getMethods()) {
                if (method.getName().equals(functionName)) {
                    try {
                        return method.invoke(commonTemplate, functionParams);
                    } catch (Exception e) {
                        FunLog.e("callFunction error: " + e.getMessage());
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This and the lifecycle events below reach plugins in the order they were loaded.
     */
    @Override
    public void onStart() {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onStart();
        }
    }

    @Override
    public void onResume() {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onResume();
        }
    }

    @Override
    public void onPause() {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onPause();
        }
    }

    @Override
    public void onStop() {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onStop();
        }
    }

    @Override
    public void onRestart() {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onNewIntent(newIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        for (CommonTemplate commonTemplate : commonTemplateList) {
            commonTemplate.onDestroy();
        }
    }
}
