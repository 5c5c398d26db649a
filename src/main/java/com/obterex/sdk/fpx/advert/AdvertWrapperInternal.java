/*
 * Creates the advert plugins listed in the module config and fans every call out to them.
 * attachBaseContext must run first: it parses sdk_list, instantiates each accepted
 * plugin_class_name and hands that plugin its own entry. appOnCreate, init, permission collection,
 * callFunction and the activity lifecycle overrides then loop over that list in config order. A
 * missing or empty sdk_list leaves the list empty, so all later calls do nothing. getMapping is a
 * helper that reads a plugin's event name mapping from its extr object.
 */
package com.obterex.sdk.fpx.advert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the advert plugins in sdk_list order; every lifecycle event and call reaches each of
 * them. Also reads a plugin's event mapping from its "extr".
 */
public final class AdvertWrapperInternal extends WrapperLifecycleTemplate {
    private static final AdvertWrapperInternal sInstance = new AdvertWrapperInternal();

    /**
     * The list is filled only in attachBaseContext and read by every other method. It is a plain
     * ArrayList with no locking.
     */
    private final List<AdvertTemplate> advertTemplateList = new ArrayList<>();

    public static AdvertWrapperInternal getInstance() {
        return sInstance;
    }

    private AdvertWrapperInternal() {
    }

    /**
     * extr "mapping" is an object of the game's event ids to the platform's event names, e.g.
     * {"level_up": "fb_mobile_level_achieved"}; a JSON null name maps the id to null.
     *
     * @return the mapping, null when extr has none
     */
    public Map<String, String> getMapping(JSONObject extr) {
        JSONObject mapping = extr == null ? null : extr.optJSONObject("mapping");
        if (mapping == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> it = mapping.keys(); it.hasNext(); ) {
            String eventId = it.next();
            // isNull is checked first because optString would turn a JSON null into text instead
            // of null.
            map.put(eventId, mapping.isNull(eventId) ? null : mapping.optString(eventId));
        }
        return map;
    }

    /**
     * Each sdk_list entry whose plugin_class_name names an AdvertTemplate is created and given its
     * own entry JSON.
     */
    void attachBaseContext(Application application, Context context, String config) {
        JSONObject json = JsonUtils.parseObject(config);
        JSONArray sdkList = json == null ? null : json.optJSONArray("sdk_list");
        // A missing or empty list is logged, and the module is left without plugins.
        if (sdkList == null || sdkList.length() == 0) {
            FunLog.e("advert module init failed, please check config file");
            return;
        }
        for (int i = 0; i < sdkList.length(); i++) {
            JSONObject sdk = sdkList.optJSONObject(i);
            // An entry that is not a JSON object is skipped instead of failing the whole list.
            if (sdk == null) continue;
            String className = sdk.optString("plugin_class_name");
            AdvertTemplate instance = null;
            // A plugin is kept only if checkClass accepts the name for AdvertTemplate and
            // getInstance returns an object. Any other entry is dropped without a log line.
            if (ClassUtils.checkClass(className, AdvertTemplate.class)) {
                instance = ClassUtils.getInstance(className, AdvertTemplate.class);
            }
            if (instance != null) {
                // Each plugin gets only its own sdk_list entry, serialised to text, not the whole
                // module config.
                instance.attachBaseContext(context, sdk.toString());
                advertTemplateList.add(instance);
            }
        }
    }

    void appOnCreate(Context appContext) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onCreate(appContext);
        }
    }

    void init() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.init();
        }
    }

    List<PermissionInfo> providerPermission() {
        // A new list is built on each call, and the entries from all plugins are concatenated,
        // duplicates included.
        List<PermissionInfo> list = new ArrayList<>();
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            list.addAll(advertTemplate.providerPermission());
        }
        return list;
    }

    /**
     * "track" takes the event id from "event_id"; the other params are the event's. Any other name
     * goes to every plugin with a public method of that name taking the params; the first non-null
     * result is returned.
     */
    Object callFunction(String functionName, Map<String, Object> params) {
        if ("track".equals(functionName)) {
            // The params are copied so that removing event_id leaves the caller's map unchanged.
            // Null params become an empty map and then fail the event_id check.
            Map<String, Object> eventParams = params == null ? new HashMap<>() : new HashMap<>(params);
            Object eventId = eventParams.remove("event_id");
            if (eventId == null) {
                FunLog.w("advert track: no event_id in {0}", params);
                return null;
            }
            for (AdvertTemplate advertTemplate : advertTemplateList) {
                // Every plugin gets the same eventParams map, so a change one plugin makes is seen
                // by the plugins after it. An event_id of 42 is passed as "42".
                advertTemplate.track(eventId.toString(), eventParams);
            }
            return null;
        }
        Object result = null;
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            // getMethods lists only public methods, inherited ones included, so a public
            // AdvertTemplate method of the right shape, such as createInviteLink, also matches.
            for (Method method : advertTemplate.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // The single parameter must accept a Map: a parameter of type Map or Object
                // matches, and one of type HashMap does not.
                if (method.getName().equals(functionName) && types.length == 1 && types[0].isAssignableFrom(Map.class)) {
                    try {
                        Object ret = method.invoke(advertTemplate, params);
                        // Plugins after the first non-null result still run, but their results are
                        // dropped.
                        if (result == null) result = ret;
                    } catch (Exception e) {
                        FunLog.e("advert callFunction {0} error: {1}", functionName, String.valueOf(e));
                    }
                    // Only the first matching method of each plugin is tried, even when that call
                    // threw.
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onCreated(Bundle savedInstanceState) {
        // Each lifecycle override forwards the event to the plugins in list order. If one plugin
        // throws, the exception propagates and the plugins after it are not called.
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onStart();
        }
    }

    @Override
    public void onResume() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onResume();
        }
    }

    @Override
    public void onPause() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onPause();
        }
    }

    @Override
    public void onStop() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onStop();
        }
    }

    @Override
    public void onRestart() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onNewIntent(newIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onFoldStateChange(boolean isInFoldScreenMode) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onFoldStateChange(isInFoldScreenMode);
        }
    }

    @Override
    public void onDestroy() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onDestroy();
        }
    }
}
