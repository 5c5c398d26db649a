/*
 * Loads tool plugins, runs their setup in stages and forwards activity lifecycle events to each of
 * them. attachBaseContext must run first: it fills templateMap from a fixed base plugin plus each
 * sdk_list entry in the config, gives each plugin its JSON config, and gathers their named
 * functions into one table. preInit and init then initialize each plugin once, at the stage its
 * needPreInit picks, and hand it the shared callback. callFunction and providerPermission read
 * from the table and the plugin map built during attachBaseContext.
 */
package com.obterex.sdk.fpx.tools

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.fpx.core.base.OnPluginCallback
import com.obterex.sdk.fpx.core.utils.ClassUtils
import com.obterex.sdk.fpx.core.utils.JsonUtils
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * desc   : 基础包装器实现
 */
class WrapperInternal : WrapperLifecycleTemplate() {
    /**
     * Keyed by plugin class name; a name already present is not loaded again, so a repeated
     * sdk_list entry or one naming the base plugin is skipped. ConcurrentHashMap does not keep
     * insertion order, so the order in which plugins receive calls is not fixed.
     */
    private val templateMap: MutableMap<String, ToolsTemplate> = ConcurrentHashMap()
    /**
     * Maps each function name to the first block registered under it; written only during
     * attachBaseContext.
     */
    private val functions: MutableMap<String, (Map<String, Any>?) -> Any?> = LinkedHashMap()

    companion object {
        // Tried before any config entry and loaded only if the class exists and is a
        // ToolsTemplate; it gets an empty JSON object as its config.
        const val BASE_TEMPLATE = "com.obterex.sdk.fpx.tools.base.FpxToolsPlugs"
    }

    /**
     * For config {"sdk_list":[{"plugin_class_name":"a.B"}]}, the base plugin (if present) and a.B
     * are created, then a.B.attachBaseContext gets that whole entry serialized as its config.
     */
    fun attachBaseContext(application: Application?, context: Context?, config: String?) {
        // 初始化基础plugin
        val jsonObjectConfigMap: MutableMap<ToolsTemplate, Any> = LinkedHashMap()
        // 加载基础插件化模块
        if (ClassUtils.checkClass(BASE_TEMPLATE, ToolsTemplate::class.java)) {
            val template = ClassUtils.getInstance(BASE_TEMPLATE, ToolsTemplate::class.java)
            if (template != null) {
                templateMap[BASE_TEMPLATE] = template
                // jsonObjectConfigMap is a LinkedHashMap, so the base plugin is attached and
                // registers functions before every sdk_list plugin and wins any clash over a
                // function name.
                jsonObjectConfigMap.put(template, JSONObject())
            }
        }
        //入参是一个json字符串
        val sdkJsonConfig = JsonUtils.parseObject(config)
        val sdkJsonArray = FunJson.optJArray(sdkJsonConfig, "sdk_list")
        for (index in 0 until sdkJsonArray.length()) {
            val sdkJson = sdkJsonArray.optJSONObject(index)
            // Array entries that are not JSON objects are skipped here.
            if (sdkJson != null) {
                // 读取插件类名
                val packageName = FunJson.optString(sdkJson, "plugin_class_name")
                // Empty class names, classes already loaded and classes that are missing or not
                // ToolsTemplate subclasses are skipped without any log.
                if (!TextUtils.isEmpty(packageName) && templateMap[packageName] == null
                    && ClassUtils.checkClass(packageName, ToolsTemplate::class.java)
                ) {
                    // 创建插件实例
                    val template = ClassUtils.getInstance(packageName, ToolsTemplate::class.java)
                    if (template != null) {
                        templateMap[packageName] = template
                        // The plugin's config is its whole sdk_list entry, plugin_class_name
                        // included.
                        jsonObjectConfigMap[template] = sdkJson
                    }
                }
            }
        }
        // 注入实例模块的数据
        for (entry in jsonObjectConfigMap.entries) {
            // key: 插件实例, value: 插件配置
            entry.key.attachBaseContext(context, (entry.value as JSONObject).toString())
            // 注册实例的函数回调
            entry.key.registerFunctions { funcName: String, block: (Map<String, Any>?) -> Any? ->
                if (functions.containsKey(funcName)) {
                    // 失败
                    FunLog.e("tools has same function：$funcName")
                } else {
                    // 赋值
                    functions[funcName] = block
                }
            }
        }
    }

    /**
     * 预初始化
     */
    fun preInit() {
        FunLog.i("toolsImpl preInit")
        for (template in templateMap.values) {
            // Plugins that return true are initialized here with null params and skipped by init,
            // so each plugin's init runs once when preInit comes before init; if preInit is never
            // called, these plugins are never initialized.
            if (template.needPreInit()) {
                template.init(null)
            }
        }
    }

    /**
     * 初始化操作，供外层调用
     */
    fun init(params: Map<String, String>?, callback: OnPluginCallback) {
        //初始化
        for (template in templateMap.values) {
            // 存在预初始化操作的，不再次初始化
            if (!template.needPreInit()) {
                // The callback is set only after init returns, so onPluginCallback is not yet
                // assigned by this method while a plugin's init runs.
                template.init(params)
            }
            // 设置回调
            template.onPluginCallback = callback
        }
        //获取客户端的IP信息
        callFunction("getClientIPInfo", null)
    }

    /**
     * Each lifecycle override calls super first and then forwards the event to every loaded plugin
     * under the matching ToolsTemplate name, here onCreated.
     */
    override fun onCreated(bundle: Bundle?) {
        super.onCreated(bundle)
        for (template in templateMap.values) {
            template.onCreated(bundle)
        }
    }

    override fun onStart() {
        super.onStart()
        for (template in templateMap.values) {
            template.onStarted()
        }
    }

    override fun onStop() {
        super.onStop()
        for (template in templateMap.values) {
            template.onStopped()
        }
    }

    override fun onResume() {
        super.onResume()
        for (template in templateMap.values) {
            template.onResumed()
        }
    }

    override fun onRestart() {
        super.onRestart()
        for (template in templateMap.values) {
            template.onRestarted()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        for (template in templateMap.values) {
            template.onDestroyed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (template in templateMap.values) {
            template.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        for (template in templateMap.values) {
            template.onConfigurationChanged(newConfig)
        }
    }

    /**
     * Forwarded to the plugins' onRequestPermissionResult, whose name differs from this one.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (template in templateMap.values) {
            template.onRequestPermissionResult(requestCode, permissions, grantResults)
        }
    }

    override fun onPause() {
        super.onPause()
        for (template in templateMap.values) {
            template.onPaused()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        for (template in templateMap.values) {
            template.onNewIntent(intent)
        }
    }

    override fun onFoldStateChange(isOpen: Boolean) {
        super.onFoldStateChange(isOpen)
        for (template in templateMap.values) {
            template.onFoldStateChange(isOpen)
        }
    }

    /**
     * 回调其他模块的函数
     */
    fun callFunction(funcName: String, params: Map<String, Any>?): Any? {
        // Returns null both when no plugin registered funcName and when the function itself
        // returns null, so callers cannot tell the two apart.
        val function = functions[funcName]
        return if (function != null) {
            function(params)
        } else null
    }

    /**
     * 获取包依赖的权限包
     */
    fun providerPermission(): List<PermissionInfo?> {
        // Joins every plugin's list in map order; null lists are skipped, while null elements and
        // duplicates are kept.
        val permissions: MutableList<PermissionInfo?> = ArrayList()
        for (template in templateMap.values) {
            val permissionInfoList: List<PermissionInfo?>? = template.providerPermission()
            if (permissionInfoList != null) {
                permissions.addAll(permissionInfoList)
            }
        }
        return permissions
    }
}
