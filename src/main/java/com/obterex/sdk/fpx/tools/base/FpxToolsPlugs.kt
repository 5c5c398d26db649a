/*
 * Exposes the public methods of five helper objects as named plugin functions, found by
 * reflection, and relays their results and activity results back out. registerFunctions builds
 * each helper with this instance as its callback sink. It passes every qualifying method to the
 * host's register lambda and keeps the screenshot helper so that later onActivityResult calls can
 * reach it. Helpers report results through callback, which forwards them to onPluginCallback. A
 * single shared instance comes from getInstance.
 */
package com.obterex.sdk.fpx.tools.base

import android.content.Intent

import com.obterex.sdk.fpx.core.base.FPXException
import com.obterex.sdk.fpx.core.base.OnPluginCallback
import com.obterex.sdk.fpx.tools.ToolsTemplate
import com.obterex.sdk.fpx.tools.base.impl.FPXToolsDeviceInfo
import com.obterex.sdk.fpx.tools.base.impl.FPXToolsFun
import com.obterex.sdk.fpx.tools.base.impl.FPXToolsImage
import com.obterex.sdk.fpx.tools.base.impl.FPXToolsPkgInfo
import com.obterex.sdk.fpx.tools.base.impl.FPXToolsScreenShots
import com.obterex.sdk.tool.log.FunLog

import kotlin.reflect.KFunction
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.jvm.jvmErasure

import org.json.JSONObject

class FpxToolsPlugs : ToolsTemplate(), OnPluginCallback {

    /**
     * Set only at the end of registerFunctions; until then, activity results are not forwarded to
     * the screenshot helper.
     */
    private var screenShots: FPXToolsScreenShots? = null

    /**
     * 获取插件名称
     */
    override val name: String
        get() {
            return "fpx.tools.tools-base"
        }

    /**
     * 获取插件版本
     */
    override val version: String
        get() {
            return "25.12.2"
        }

    override fun registerFunctions(register: (name: String, function: (params: Map<String, Any>?) -> Any?) -> Unit) {

        // Shared across all five helpers, so a method name already used by an earlier helper is
        // rejected rather than overwritten.
        val nameList = mutableListOf<String>()

        registerPublicFunctions(FPXToolsDeviceInfo(this), register, nameList)
        registerPublicFunctions(FPXToolsFun(this), register, nameList)
        registerPublicFunctions(FPXToolsImage(this), register, nameList)
        registerPublicFunctions(FPXToolsPkgInfo(this), register, nameList)
        val screenshots = FPXToolsScreenShots(this)
        registerPublicFunctions(screenshots, register, nameList)
        screenShots = screenshots
    }

    override fun callback(funName: String, code: Int, msg: String?, data: JSONObject?) {
        // With no listener set, the result is silently dropped.
        onPluginCallback?.callback(funName, code, msg, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        screenShots?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 注册对象中符合条件的公开方法
     */
    private fun registerPublicFunctions(
        obj: Any,
        register: (name: String, function: (params: Map<String, Any>?) -> Any?) -> Unit,
        nameList: MutableList<String>
    ) {
        // memberFunctions includes inherited members, so isFun filters out the Object methods by
        // name and non-public ones by visibility.
        val list = obj::class.memberFunctions.filter { isFun(it) }

        list.forEach { function ->
            if (nameList.contains(function.name)) {
                // A repeated name aborts registration with FPXException. This happens with two
                // public overloads or the same name in two helpers, and names registered before
                // the clash stay registered.
                throw FPXException(
                    0,
                    "has same function " + function.name
                )
            }
            nameList.add(function.name)
            register.invoke(function.name) { params ->
                if (function.parameters.size == 2) {
                    // The instance is parameter 0 and the map is parameter 1. When the caller
                    // passes no map, a nullable parameter gets null and a non-nullable one gets an
                    // empty map, so registerScreenCollapse receives null while qqJoinGroup
                    // receives an empty map.
                    function.call(obj, params ?: if (function.parameters[1].type.isMarkedNullable) null else mutableMapOf<String, Any>())
                } else {
                    function.call(obj)
                }
            }

        }
    }

    /**
     * Accepts public methods that take either nothing or one map whose erased key type is String
     * and value type is Any. Nullability of the map, its keys and its values is not checked, so
     * both MutableMap<String, Any?> and MutableMap<String?, Any?>? pass.
     */
    private fun isFun(function: KFunction<*>): Boolean {
        if (function.visibility != KVisibility.PUBLIC
            || excludeFunName.contains(function.name)
        ) {
            return false
        }
        // A size of 1 means only the instance receiver, so the method takes no arguments.
        if (function.parameters.size == 1) {
            return true
        }
        if (function.parameters.size == 2
            && function.parameters[1].type.jvmErasure == MutableMap::class
            && function.parameters[1].type.arguments[0].type?.jvmErasure == String::class
            && function.parameters[1].type.arguments[1].type?.jvmErasure == Any::class
        ) {
            return true
        }
        return false
    }

    companion object {

        private var sInstance: FpxToolsPlugs? = null

        private val excludeFunName = listOf("equals", "hashCode", "toString")

        @JvmStatic
        fun getInstance(): FpxToolsPlugs {
            // Locking on the class object makes concurrent first calls create and log just one
            // instance.
            synchronized(FpxToolsPlugs::class.java) {
                if (sInstance == null) {
                    sInstance = FpxToolsPlugs()
                    FunLog.logVersion(
                        "fpx.tools.tools-base", "25.12.0", "25.12.2",
                        "839a1ea752e5c99e253535beb001475b527d231e"
                    )
                }
                return sInstance!!
            }
        }
    }
}
