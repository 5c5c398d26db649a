/*
 * Selects the crash back end from the JSON config: each sdk_list entry whose plugin_class_name
 * names a CrashTemplate subclass is instantiated and given its own entry as config. mImpl keeps
 * the last such module, so init and getTemplate act on that one alone.
 */
package com.obterex.sdk.fpx.crash;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal {

    private CrashTemplate mImpl;

    void attachBaseContext(Application application, Context base, String config) {
        JSONObject parser = JsonUtils.parseObject(config);
        // A config that does not parse, or has no sdk_list entries, leaves mImpl unset, so later
        // init calls do nothing.
        if (parser == null) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        JSONArray array = parser.optJSONArray("sdk_list");
        if (array == null || array.length() == 0) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }

        for (int index = 0; index < array.length(); index++) {
            JSONObject item = array.optJSONObject(index);
            if (item == null) continue;
            String className = item.optString("plugin_class_name");
            CrashTemplate module = null;
            if (ClassUtils.checkClass(className, CrashTemplate.class)) {
                module = ClassUtils.getInstance(className, CrashTemplate.class);
            }
            if (module != null) {
                module.attachBaseContext(base, item.toString());
                // Each later match overwrites the earlier one: with two valid entries A then B,
                // both are attached but only B is kept and initialized.
                mImpl = module;
            }
        }
    }

    void init(Map<String, String> configs, OnWrapperListener listener) {
        if (mImpl != null) {
            mImpl.init();
        }
    }

    public CrashTemplate getTemplate() {
        return mImpl;
    }
}
