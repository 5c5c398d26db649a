/*
 * Loads the SDK's JSON configuration from a bundled file, caches it, and merges newer server
 * values into it. Each bundled config is read from an encrypted file first, which is decrypted
 * with a key derived from the package name; the plain JSON file is used only when the encrypted
 * one is empty. After parsing, a remote copy stored in shared preferences under an
 * environment-specific tag is merged over the file values. getRemoteConfig fetches a new copy when
 * the game server reports a newer version than the local one. The cached config must load before
 * any update can apply, because both update methods do nothing while it is null.
 */
package com.obterex.sdk.fpx.core.wrapper.tools

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.exceptions.FunHttpException
import com.`milavia`.sdk.base.http.FunResponse
import com.`milavia`.sdk.base.http.helper.FunHttpHelper
import com.`milavia`.sdk.base.http.interfaces.FunCallback
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.ArrayUtils
import com.`milavia`.sdk.base.utils.DeviceUtils
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunSPref
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent
import com.obterex.sdk.fpx.core.utils.AppUtils
import com.obterex.sdk.fpx.core.utils.FunEncrypt
import com.obterex.sdk.fpx.core.utils.StringUtil
import org.json.JSONArray
import org.json.JSONObject

object ConfigTools {
    /**
     * Merged SDK config, shared by every reader. It stays null until a parse succeeds, so each
     * call keeps retrying the load until then.
     */
    private var fpxConfig: JSONObject? = null
    /**
     * Last config pushed by the game server. It is reapplied after each remote update so that its
     * keys override the remote ones.
     */
    private var gameConfig: JSONObject? = null
    /**
     * Module config cache. An empty read leaves it null, so the next call reads the file again.
     */
    private var wrapperConfigInfo: JSONObject? = null
    private const val CONFIG_TAG = "sdk_config_servers"
    private const val S_CONFIG_VERSION = "version"
    private const val G_CONFIG_VERSION = "server_version"
    private const val API = "/api/config"

    /**
     * Reading this property triggers the first load, so it reflects the "env" key. If the load
     * fails it stays false, and every later read tries the load again.
     */
    var isSandbox = false
        get() {
            if (fpxConfig == null) {
                getFpxConfig(FunSdk.getAppContext())
            }
            return field
        }

    fun getFpxConfig(context: Context?): JSONObject? {
        // Once the config is cached, the context is ignored.
        fpxConfig?.let {
            return it
        }
        return if (context == null) {
            FunLog.e("ConfigTools.getFpxConfig failed, context is null")
            null
        } else {
            val appFun = AppUtils.readFileToString(context, "fun/app.fun")
            val configStr = if (TextUtils.isEmpty(appFun)) {
                AppUtils.readFileToString(
                    context, "fpx_config.json"
                ).takeIf {
                    !it.isNullOrEmpty()
                } ?: run {
                    FunLog.e("ConfigTools.getFpxConfig file failed, file is empty, please check file fpx_config.json")
                    // This non-local return exits getFpxConfig and leaves the cache null, so a
                    // later call retries.
                    return null
                }
            } else {
                // encrypted
                val password = StringUtil.getString16(context.packageName)
                val iv = "1234567890abcdef".toByteArray()
                FunEncrypt.aesCBCDecrypt(password, iv, appFun)
            }
            // A parse failure returns null without caching anything.
            fpxConfig = FunJson.toJObject(configStr) ?: return null
            // isSandbox has to be set before getConfigTag runs on the next line, so that the
            // stored copy is read from this environment's key.
            isSandbox = "sandbox" == FunJson.optString(fpxConfig, "env")
            val configSP = FunSPref.getStr(FunSdk.getAppContext(), getConfigTag(), "")
            // Merging example: the file has "servers" {a, b} and the stored copy has "servers"
            // {b}. The result keeps a from the file and takes b from the stored copy. Other
            // top-level keys are replaced whole.
            if (!TextUtils.isEmpty(configSP) && fpxConfig != null) {
                FunJson.toJObject(configSP)?.let {
                    fpxConfigJsonUpdate(it, fpxConfig!!)
                }
            }
            fpxConfig
        }
    }

    fun getFpxConfigByKey(key: String): Any? {
        return getFpxConfig(FunSdk.getAppContext())?.let { configJson ->
            if (key == "sub_channel_id") {
                "${FunJson.optString(configJson, "channel_id")}.${FunJson.optString(configJson, "sub_channel_id")}"
            } else {
                configJson.opt(key)
            }
        }
    }

    fun getFpxConfigByKeyToStr(key: String): String? {
        // Numbers and nested JSON values come back through toString.
        return getFpxConfigByKey(key)?.let { if (it is String) it else it.toString() }
    }

    fun getWrapperConfig(context: Context?): LinkedHashMap<String, JSONObject> {
        if (context == null) {
            FunLog.e("ConfigTools.getWrapperConfig failed, context is null")
            return LinkedHashMap()
        }
        val jsonConfig = getWrapperConfigInfo(context)
        if (jsonConfig == null) {
            FunLog.e("ConfigTools.getWrapperConfig failed, convert wrong, please check file fpx_module_config.json")
            return LinkedHashMap()
        }
        val configMap = LinkedHashMap<String, JSONObject>()
        // The map is keyed by module_name, not by the JSON key, and entries without a module_name
        // are skipped. A duplicate module_name overwrites the earlier value but keeps its first
        // insertion position.
        jsonConfig.keys().forEach {
            val item = jsonConfig.optJSONObject(it)
            val moduleName = FunJson.optString(item, "module_name")
            if (!TextUtils.isEmpty(moduleName)) {
                configMap[moduleName] = item
            }
        }
        if (configMap.isEmpty()) {
            FunLog.e("ConfigTools.getWrapperConfig failed, no module, please check file fpx_module_config.json")
        }
        return configMap
    }

    fun getFPXBuildVersion(context: Context): String =
        FunJson.optString(getWrapperConfigInfo(context), "fpx_version", "unknown")

    /**
     * Reads servers.<key>.domain, with "" as the fallback.
     */
    fun getHttpDomainUrl(key: String): String = FunJson.optString(
        FunJson.optJObject(FunJson.optJObject(getFpxConfig(FunSdk.getAppContext()), "servers"), key),
        "domain", ""
    )

    fun getHttpDomainConfig(key: String): JSONObject? = FunJson.optJObject(
        FunJson.optJObject(FunJson.optJObject(getFpxConfig(FunSdk.getAppContext()), "servers"), key),
        "configs", null
    )

    fun getProductLocalConfig(): JSONArray? =
        FunJson.optJArray(getFpxConfig(FunSdk.getAppContext()), "products", null)

    /**
     * game server config update
     */
    fun gameConfigJsonUpdate(data: JSONObject?) {
        // Stored even if the SDK config is not loaded yet, and passing null clears it. It is only
        // merged here or on a remote update, never during getFpxConfig.
        gameConfig = data
        fpxConfig?.let {
            fpxConfigJsonUpdate(null, it, gameConfig)
        }
    }

    /**
     * remote server config update
     */
    fun fpxConfigJsonUpdate(servers: JSONObject?) {
        if (servers != null) {
            fpxConfig?.let {
                fpxConfigJsonUpdate(servers, it, gameConfig)
            }
        }
    }

    /**
     * load fpx config update
     */
    private fun fpxConfigJsonUpdate(
        jsonString: JSONObject?, fpxConfigJson: JSONObject, gameConfigJson: JSONObject? = null,
    ) {
        // Mutates fpxConfigJson in place. Entries under "servers" are merged one level deep per
        // server, while every other key is overwritten.
        jsonString?.let { json ->
            json.keys()?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    if (key == "servers") {
                        val configServer = FunJson.optJObject(json, key)
                        val serverJson = FunJson.optJObject(fpxConfigJson, key)
                        configServer.keys().forEach {
                            FunJson.put(serverJson, it, configServer.opt(it))
                        }
                    } else {
                        FunJson.put(fpxConfigJson, key, json.opt(key))
                    }
                }
            }
        }
        // Applied after the remote values, so the game config wins when both set the same key.
        gameConfigJson?.let { json ->
            json.keys()?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    if (key == "servers") {
                        val configServer = FunJson.optJObject(json, key)
                        val serverJson = FunJson.optJObject(fpxConfigJson, key)
                        configServer.keys().forEach {
                            FunJson.put(serverJson, it, configServer.opt(it))
                        }
                    } else {
                        FunJson.put(fpxConfigJson, key, json.opt(key))
                    }
                }
            }
        }
    }

    fun getWrapperConfigInfo(context: Context): JSONObject? {
        if (wrapperConfigInfo == null) {
            val moduleFun = AppUtils.readFileToString(context, "fun/module.fun")
            val configStr = if (TextUtils.isEmpty(moduleFun)) {
                AppUtils.readFileToString(context, "fpx_module_config.json")
            } else {
                // encrypted
                val password = StringUtil.getString16(context.packageName)
                val iv = "1234567890abcdef".toByteArray()
                FunEncrypt.aesCBCDecrypt(password, iv, moduleFun)
            }
            if (TextUtils.isEmpty(configStr)) {
                FunLog.e("ConfigTools.getWrapperConfigInfo failed, file is empty, please check file fpx_module_config.json")
            } else {
                wrapperConfigInfo = FunJson.toJObject(configStr)
            }
        }
        return wrapperConfigInfo
    }

    fun getRemoteConfig(config: JSONObject?, iCommonCallback: ICommonCallback<Boolean>) {
        // Example: server_version 5 and local version 3 give block = true. A missing
        // server_version falls back to -1, so it never blocks.
        val lastVersion = FunJson.optInt(config, G_CONFIG_VERSION, -1)
        val localVersion = FunJson.optInt(getFpxConfig(FunSdk.getAppContext()), S_CONFIG_VERSION, 1)
        val block = lastVersion > localVersion
        // callBack is nulled on the non-blocking path so the caller is answered exactly once.
        var callBack: ICommonCallback<Boolean>? = iCommonCallback
        val domain = getHttpDomainUrl("sdk_config_server")
        val backupDomains = FunJson.optString(getHttpDomainConfig("sdk_config_server"), "backup_domains")
        // Without a domain no request is sent, and the caller gets false whatever block is.
        if (TextUtils.isEmpty(domain)) {
            FunLog.e("ConfigTools.getRemoteConfig: domain is empty")
            iCommonCallback.callback(false)
            return
        }

        val url = "$domain$API"
        // On the non-blocking path the caller gets false at once. The request still runs, only to
        // refresh the stored copy for a later load.
        if (!block) {
            iCommonCallback.callback(false)
            callBack = null
        }
        val jsonBody = JSONObject().also {
            FunJson.put(it, "channel_id", getFpxConfigByKey("channel_id"))
            FunJson.put(it, "package_id", getFpxConfigByKey("package_id"))
            FunJson.put(it, "app_id", getFpxConfigByKey("app_id"))
        }
        // Example: "d1,d2," gives ["d1/api/config", "d2/api/config"]. Trailing empty pieces are
        // dropped, but empty pieces in the middle are kept.
        val backupArr = if (backupDomains.isNullOrEmpty()) {
            ArrayUtils.EMPTY_STR_ARRAY
        } else {
            backupDomains.split(",")
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
        }.apply {
            indices.forEach { i ->
                this[i] = "${this[i]}$API"
            }
        }

        // The body carries channel_id, package_id and app_id from the loaded config. The backup
        // URLs are handed to the request builder.
        FunHttpHelper.send(FunRequestHelper
            .getInstance()
            .buildAesRequestBuilderByConfig(url, jsonBody)
            .backupUrls(*backupArr)
            .build(),
            object : FunCallback {
                override fun onFailure(ex: FunHttpException) {
                    FunLog.e("ConfigTools.getRemoteConfig failure, {0}",
                        ex.httpInfo(),
                        ex)
                    traceConfigServer("fail", ex.httpCode(), ex.httpInfo(), ex.url())
                    callBack?.callback(false)
                }

                override fun onResponse(response: FunResponse) {
                    val respJson = response.bodyJson().also {
                        FunLog.d("ConfigTools.getRemoteConfig: {0}", it)
                    }
                    val msg = FunJson.optString(respJson, "msg")
                    val code = FunJson.optInt(respJson, "code", -1)
                    val dataJson: JSONObject = FunJson.optJObject(respJson, "data")
                    val extends = FunJson.optJObject(dataJson, "extends")
                    val tSV = FunJson.optInt(dataJson, S_CONFIG_VERSION, 1)
                    // An "err" trace is recorded when the server returns an older version than the
                    // game expects. On code 0 the response is still stored and, when blocking,
                    // merged.
                    if (lastVersion > tSV) {
                        traceConfigServer("err",
                            code,
                            msg,
                            response.url(),
                            lastVersion,
                            tSV,
                            block)
                    }
                    when (code) {
                        0 -> {
                            traceConfigServer("success",
                                code,
                                msg,
                                response.url(),
                                lastVersion,
                                tSV,
                                block)
                            // The offset is server_time minus elapsedRealtime. For example,
                            // 1,000,000 and 400 give 999,600, so adding elapsedRealtime later
                            // yields an estimated server time.
                            DeviceUtils.addInitCall {
                                DeviceUtils.getDeviceInfo().outClientIP = extends.optString("client_ip")
                                DeviceUtils.getDeviceInfo().timeCalibration =
                                    extends.optLong("server_time") - SystemClock.elapsedRealtime()
                            }
                            // Saved on every success under the environment tag. getFpxConfig
                            // merges it only while the cache is empty, which is at the next fresh
                            // load.
                            FunSPref.putStr(FunSdk.getAppContext(), getConfigTag(), dataJson.toString())
                            // Only the blocking path changes the live config and reports true to
                            // the caller.
                            if (block) {
                                fpxConfigJsonUpdate(dataJson)
                                callBack?.callback(true)
                            }
                        }
                        else -> {
                            traceConfigServer("fail",
                                code,
                                msg,
                                response.url(),
                                lastVersion,
                                tSV,
                                block)
                            callBack?.callback(false)
                        }
                    }
                }
            })
        // serverVersion is left at -1, so the "start" event has no "version" field.
        traceConfigServer("start", 0, "start get config", url, lastVersion, block = block)
    }

    private fun checkConfigVersion(params: JSONObject?): Boolean {
        // A missing server_version defaults to 1 here, not to -1 as in getRemoteConfig.
        val lastVersion = FunJson.optInt(params, G_CONFIG_VERSION, 1)
        val localVersion = FunJson.optInt(getFpxConfig(FunSdk.getAppContext()), S_CONFIG_VERSION, 1)
        return lastVersion > localVersion
    }

    fun getConfigTag(): String {
        // May trigger the config load through isSandbox. The sandbox copy is stored as
        // "sdk_config_servers_SANDBOX", separate from production.
        return if (!isSandbox) CONFIG_TAG else "${CONFIG_TAG}_SANDBOX"
    }

    fun traceConfigServer(status: String, errorCode: Int, errorMessage: String,
                          url: String, gameVersion: Int = -1, serverVersion: Int = -1, block: Boolean = false) {
        // runCatching keeps any tracing exception inside this method, so it is only logged and
        // never propagates to the HTTP callbacks.
        kotlin.runCatching {
            val option = hashMapOf<String, Any?>()
            option["event"] = "config_server"
            // Error fields are added for every status except "success", so "start" carries code 0
            // and its message.
            if (status != "success") {
                option["error_code"] = errorCode
                option["error_message"] = errorMessage
            }
            if (TextUtils.isEmpty(status).not()) option["status"] = status
            option["url"] = url
            // Values of -1 or 0 leave out the version fields.
            if (gameVersion > 0) {
                option["server_version"] = gameVersion
            }
            if (serverVersion > 0) {
                option["version"] = serverVersion
            }
            option["block"] = block
            FPXLogAgent.getInstance().traceRisk("config_server", option)
        }.onFailure {
            FunLog.e("ConfigTools.traceConfigServer fail", it)
        }
    }

}
