/*
 * Answers plugin queries about the host app: the package name from the tracked game activity, a
 * config value from BaseWrapperManager, and the app name, version name and version code through
 * AppUtils. Each query returns an empty string instead of failing when its source is missing or
 * throws.
 */
package com.obterex.sdk.fpx.tools.base.impl

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.utils.AppUtils
import com.obterex.sdk.fpx.core.base.ActivityStackManager
import com.obterex.sdk.fpx.core.base.OnPluginCallback
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager

class FPXToolsPkgInfo(private val onPluginCallback: OnPluginCallback) {

    fun getPackageName(): String {
        // With no game activity tracked yet, the result is empty.
        return if (ActivityStackManager.getInstance().gameActivity == null) {
            ""
        } else ActivityStackManager.getInstance().gameActivity.getPackageName()
    }

    /**
     * 获取config相关信息
     * @param params <key,keyName>
     * @return
     */
    fun getFPXConfig(params: Map<String, Any?>?): String {
        if (params == null) return ""
        // Only the "key" entry is read, and it is passed on through toString, so an Int 5 is
        // looked up as "5".
        val k = params["key"] ?: return ""
        val obj = BaseWrapperManager.getInstance().getFpxConfig(k.toString()) ?: return ""
        return obj.toString();
    }

    fun getAppName(): String {
        // Any Throwable from the activity lookup or AppUtils results in "".
        try {
            return AppUtils.getAppName(FunSdk.getActivity())
        } catch (e: Throwable) {
        }
        return "";
    }

    fun getAppVersion(): String {
        try {
            return AppUtils.getVersionName(FunSdk.getActivity())
        } catch (e: Throwable) {
        }
        return ""
    }

    fun getBuildCode(): String {
        try {
            // The numeric version code is returned as its decimal string.
            return AppUtils.getVersionCode(FunSdk.getActivity()).toString()
        } catch (e: Throwable) {
        }
        return ""
    }
}
