/*
 * Loads the SDK's JSON configuration from app files: a main config and a module config, each read
 * first from an encrypted file under "fun/" and, when that is empty, from a plain JSON file.
 * Encrypted text is decrypted with AES-CBC, passing a value built from the package name plus a
 * fixed 16-byte array. getWrapperConfigInfo parses the module config once and caches it in a
 * field, and both the synchronous map builder and the version lookup reuse that cache. The
 * callback variant reads the plain module file afresh on each call.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.utils.AppUtils;
import com.obterex.sdk.fpx.core.utils.FunEncrypt;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.utils.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WrapperConfigInternal {
    private static WrapperConfigInternal mInstance;
    /**
     * Cached parse result of the module config; it stays null until a read parses, so empty or
     * unparsable reads are retried on every later call.
     */
    private JSONObject wrapperConfigInfo;

    private WrapperConfigInternal() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized WrapperConfigInternal getInstance() {
        if (mInstance == null) {
            mInstance = new WrapperConfigInternal();
        }
        return mInstance;
    }


    /**
     * Returns null when the context is null or both config files are empty; otherwise returns
     * whatever JsonUtils.parseObject gives for the text. Nothing is cached, so each call reads the
     * files again.
     */
    public JSONObject getFpxConfig(Context context) {
        if (context == null) {
            FunLog.e("init config file failed, context is null");
            return null;
        }
        String str = AppUtils.readFileToString(context, "fun/app.fun");
        if (TextUtils.isEmpty(str)) {
            str = AppUtils.readFileToString(context, "fpx_config.json");
            if (TextUtils.isEmpty(str)) {
                FunLog.e("init config file failed, file is empty, please check file fpx_config.json");
                return null;
            }
        } else {
            // Only the encrypted file's content is decrypted; the plain fallback file is parsed as
            // read.
            str = FunEncrypt.aesCBCDecrypt(StringUtil.getString16(context.getPackageName()), "1234567890abcdef".getBytes(), str);
        }
        return JsonUtils.parseObject(str);
    }

    public interface OnWrapperConfigCallback {
        void callback(LinkedHashMap<String, JSONObject> wrapperConfigInfoMap);
    }

    /**
     * Builds a map from each module's "module_name" to its JSON object, using the cached module
     * config. Entries whose value is not an object, lacks the key, or has an empty name are
     * skipped. Keys follow the JSON object's iteration order; if entries "a" and "b" both name
     * "X", the map keeps one entry "X" in a's position holding b's object. Returns an empty map,
     * never null, on every failure path.
     */
    public LinkedHashMap<String, JSONObject> getWrapperConfig(Context context) {

        if (context == null) {
            FunLog.e("init config file failed, context is null");
            return new LinkedHashMap<>();
        }

        JSONObject wrapperConfigInfo = getWrapperConfigInfo(context);
        if (wrapperConfigInfo == null) {
            FunLog.e("init module config file failed, convert wrong, please check file fpx_module_config.json");
            FunLog.e("file content: " + this.wrapperConfigInfo);
            return new LinkedHashMap<>();
        }

        LinkedHashMap<String, JSONObject> wrapperConfigInfoMap = new LinkedHashMap<>();
        Iterator<String> keys = wrapperConfigInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject jsonObject = wrapperConfigInfo.optJSONObject(key);
            if (jsonObject != null && jsonObject.has("module_name")) {
                String moduleName = jsonObject.optString("module_name");
                if (!TextUtils.isEmpty(moduleName)) {
                    wrapperConfigInfoMap.put(moduleName, jsonObject);
                }
            }
        }

        if (wrapperConfigInfoMap.isEmpty()) {
            FunLog.e("init module config file failed, no module, please check file fpx_module_config.json");
        }

        return wrapperConfigInfoMap;
    }


    /**
     * Applies the same filtering as the synchronous overload, but reads only the plain
     * fpx_module_config.json, bypassing the encrypted file and the cache. The result is delivered
     * to the callback before this method returns, and the callback gets an empty map on each
     * failure; a null callback receives nothing.
     */
    public void getWrapperConfig(Context context, OnWrapperConfigCallback callback) {
        String str = AppUtils.readFileToString(context, "fpx_module_config.json");
        if (TextUtils.isEmpty(str)) {
            FunLog.e("init module config file failed, file is empty, please check file fpx_module_config.json");
            if (callback != null) {
                callback.callback(new LinkedHashMap<>());
            }
            return;
        }

        JSONObject fpxModuleConfigInfo = JsonUtils.parseObject(str);
        if (fpxModuleConfigInfo == null) {
            FunLog.e("init module config file failed, convert wrong, please check file fpx_module_config.json");
            FunLog.e("file content: " + str);
            if (callback != null) {
                callback.callback(new LinkedHashMap<>());
            }
            return;
        }

        LinkedHashMap<String, JSONObject> wrapperConfigInfoMap = new LinkedHashMap<>();
        Iterator<String> keys = fpxModuleConfigInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject jsonObject = fpxModuleConfigInfo.optJSONObject(key);
            if (jsonObject != null && jsonObject.has("module_name")) {
                String moduleName = jsonObject.optString("module_name");
                if (!TextUtils.isEmpty(moduleName)) {
                    wrapperConfigInfoMap.put(moduleName, jsonObject);
                }
            }
        }

        if (wrapperConfigInfoMap.isEmpty()) {
            FunLog.e("init module config file failed, no module, please check file fpx_module_config.json");
        }

        if (callback != null) {
            callback.callback(wrapperConfigInfoMap);
        }
    }

    /**
     * Reads "fpx_version" from the cached module config, with "unknown" as the fallback value.
     */
    public String getFPXBuildVersion(Context context) {
        JSONObject jsonObject = getWrapperConfigInfo(context);
        return FunJson.optString(jsonObject, "fpx_version", "unknown");
    }

    public JSONObject getWrapperConfigInfo(Context context) {
        // Cache check: the files are read and decrypted only while no parsed config is held.
        if (this.wrapperConfigInfo == null) {
            String str = AppUtils.readFileToString(context, "fun/module.fun");
            if (TextUtils.isEmpty(str)) {
                str = AppUtils.readFileToString(context, "fpx_module_config.json");
            } else {
                str = FunEncrypt.aesCBCDecrypt(StringUtil.getString16(context.getPackageName()), "1234567890abcdef".getBytes(), str);
            }

            // This check runs after either branch, so it covers the decrypted text as well as the
            // plain file.
            if (TextUtils.isEmpty(str)) {
                FunLog.e("init module config file failed, file is empty, please check file fpx_module_config.json");
            } else {
                this.wrapperConfigInfo = JsonUtils.parseObject(str);
            }
        }

        return this.wrapperConfigInfo;
    }
}
