/*
 * Picks one notice backend from a JSON config and forwards init and open to it. attachBaseContext
 * walks the "sdk_list" array, loads each plugin_class_name that is a NoticeTemplate, attaches it
 * with the JSON of its own entry, and keeps the last one that succeeded. init and open do nothing
 * until a backend has been kept.
 */
package com.obterex.sdk.fpx.notice;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Selects the notice backend from the config array "sdk_list" (the last valid entry).
 */
public final class WrapperInternal {

    /**
     * Null when the config is bad or no entry could be loaded.
     */
    private NoticeTemplate mImpl;

    void attachBaseContext(Application application, Context base, String config) {
        JSONObject parser = JsonUtils.parseObject(config);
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
            // Entries that are not objects are skipped without logging.
            if (item == null) continue;
            String className = item.optString("plugin_class_name");
            NoticeTemplate module = null;
            // checkClass runs first, so a missing class or one of the wrong type is logged and
            // skipped instead of being instantiated.
            if (ClassUtils.checkClass(className, NoticeTemplate.class)) {
                module = ClassUtils.getInstance(className, NoticeTemplate.class);
            }
            if (module != null) {
                // An earlier valid entry is also attached, then replaced by any later valid one;
                // for example, valid entries A and B leave B as the backend.
                module.attachBaseContext(base, item.toString());
                mImpl = module;
            }
        }
    }

    void appOnCreate(Context context) {
    }

    void init(Map<String, String> configs, OnWrapperListener listener) {
        if (mImpl != null) {
            mImpl.init();
        }
    }

    void open(Map<String, Object> params) {
        if (mImpl != null) {
            mImpl.open(params);
        }
    }

    public NoticeTemplate getTemplateImpl() {
        return mImpl;
    }
}
