/*
 * Keeps the list of push modules built from config and fans work out to them. attachBaseContext
 * reads the sdk_list array, creates each class named there that passes the PushTemplate check, and
 * hands it its own config entry. init must come after that and calls init on each module. Every
 * lifecycle event goes to every module in list order, but callFunction sends a named call only to
 * the first module. With an empty list these methods do nothing, and callFunction returns null.
 */
package com.obterex.sdk.fpx.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal extends WrapperLifecycleTemplate {

    /**
     * Filled only by attachBaseContext, in sdk_list order. A repeat call appends more modules
     * rather than replacing the existing ones.
     */
    private final List<PushTemplate> pushTemplateList = new ArrayList<>();

    void attachBaseContext(Application application, Context context, String configStr) {
        JSONObject contentObj = JsonUtils.parseObject(configStr);
        // A config that does not parse to an object stops loading with an error log and adds no
        // modules.
        if (contentObj == null) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }

        JSONArray sdkList = contentObj.optJSONArray("sdk_list");
        if (sdkList == null || sdkList.length() == 0) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }

        // Bad entries are skipped rather than fatal: a non-object entry, or a class that fails the
        // check or cannot be built, adds nothing, and later entries still load.
        for (int i = 0; i < sdkList.length(); i++) {
            JSONObject sdk = sdkList.optJSONObject(i);
            if (sdk == null) {
                continue;
            }
            String className = sdk.optString("plugin_class_name");
            PushTemplate module = null;
            if (ClassUtils.checkClass(className, PushTemplate.class)) {
                module = ClassUtils.getInstance(className, PushTemplate.class);
            }
            if (module == null) {
                continue;
            }
            // The module receives only its own entry, for example {"plugin_class_name":"..."} plus
            // any other keys in that entry, not the whole config.
            module.attachBaseContext(context, sdk.toString());
            pushTemplateList.add(module);
        }
    }

    void init(Map<String, String> configContent, OnWrapperListener listener) {
        for (PushTemplate module : pushTemplateList) {
            module.init();
        }
    }

    @Override
    public void onStart() {
        for (PushTemplate module : pushTemplateList) {
            module.onStart();
        }
    }

    @Override
    public void onResume() {
        for (PushTemplate module : pushTemplateList) {
            module.onResume();
        }
    }

    @Override
    public void onPause() {
        for (PushTemplate module : pushTemplateList) {
            module.onPause();
        }
    }

    @Override
    public void onStop() {
        for (PushTemplate module : pushTemplateList) {
            module.onStop();
        }
    }

    @Override
    public void onRestart() {
        for (PushTemplate module : pushTemplateList) {
            module.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (PushTemplate module : pushTemplateList) {
            module.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PushTemplate module : pushTemplateList) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (PushTemplate module : pushTemplateList) {
            module.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PushTemplate module : pushTemplateList) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        for (PushTemplate module : pushTemplateList) {
            module.onDestroy();
        }
    }

    /**
     * Routes by method name through ClassUtils.invoke with the group "push". With two modules
     * loaded, only the one from the first sdk_list entry is called.
     */
    public Object callFunction(String name, Map<String, Object> param) {
        if (pushTemplateList.size() > 0) {
            return ClassUtils.invoke(pushTemplateList.get(0), "push", name, param);
        } else {
            return null;
        }
    }


}
