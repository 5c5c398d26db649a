/*
 * Base class for tool plugins that WrapperInternal creates by class name, where every hook has an
 * empty or null default so subclasses override only what they need. The wrapper calls
 * attachBaseContext with the plugin's JSON config and then registerFunctions. It next calls init,
 * either from preInit with null or from its own init with params, as needPreInit chooses. After
 * that it sets onPluginCallback and forwards activity lifecycle events to the on* methods.
 */
package com.obterex.sdk.fpx.tools

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.`milavia`.sdk.base.lifecycle.FunLifecycle
import com.obterex.sdk.fpx.core.base.OnPluginCallback
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo

/**
 * desc   : 工具模块模版
 */
abstract class ToolsTemplate : FunLifecycle.ILifecycleCallback {
    /**
     * 资源访问的回调
     */
    open var onPluginCallback: OnPluginCallback? = null

    /**
     * 插件名称，不能为空
     */
    abstract val name: String

    /**
     * 插件版本，不能为空
     */
    abstract val version: String

    // 初始化方法是否需要提前，true：在preInit中初始化，false：在init中初始化
    open fun needPreInit(): Boolean {
        // With false, the wrapper's init calls init with its params; with true, preInit calls
        // init(null) and the later init pass skips it.
        return false
    }

    /**
     * 插件初始化传入json配置解析
     */
    open fun attachBaseContext(context: Context?, config: String?) {

    }

    /**
     * 注册函数回调
     * @param register：（函数名，函数回调）
     */
    open fun registerFunctions(register: (String, (Map<String, Any>?) -> Any?) -> Unit) {

    }

    /**
     * 初始化
     */
    open fun init(params: Map<String, String>?) {

    }

    /**
     * 提供权限信息
     */
    open fun providerPermission(): List<PermissionInfo>? {
        // A null list adds nothing to the wrapper's combined permission list.
        return null
    }

    override fun onCreated(savedInstanceState: Bundle?) {
        // 由具体Plugin处理
    }

    override fun onStarted() {

    }

    override fun onStopped() {

    }

    override fun onResumed() {

    }

    override fun onRestarted() {

    }

    override fun onDestroyed() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun onRequestPermissionResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {

    }

    override fun onPaused() {

    }

    override fun onNewIntent(newIntent: Intent?) {

    }
}
