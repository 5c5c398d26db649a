/*
 * Decides whether to launch SplashActivity and which image it should show. hasSplash checks three
 * sources in order: the FPXSplashImage manifest meta-data, then a shared-preferences JSON cache
 * tagged with the app version code, then an fpx_splash_image.png asset. The chosen name is kept on
 * the singleton, so splashImageName is meaningful only after showSplash has run. An asset probe
 * writes its result back to the cache, so later launches skip the probe until the version code
 * changes.
 */
package com.obterex.sdk.fpx.platform.splash

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils

import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.DeviceUtils
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.fpx.core.utils.FunSPUtil

import org.json.JSONObject

class SplashManager private constructor() {

    companion object {
        @JvmStatic
        val instance: SplashManager = SplashManager()

        private const val K_SP_HAS_SPLASH = "fpx_has_splash"
        private const val K_SP_CACHE_VERSION = "ver"
        private const val K_SP_CACHE_FILE = "file"

        private const val SPLASH_NAME_PNG = "fpx_splash_image.png"
        private const val SPLASH_META_KEY = "FPXSplashImage"
        private const val SPLASH_META_VAL_NONE = "None"
    }

    /**
     * This is set only as a side effect of hasSplash. When a step sets it, the name may still be
     * present while exist is false, as with "None". If every source fails, it is not reset and
     * keeps the value from any earlier call.
     */
    private var mSplashImageName: String? = null

    fun showSplash(activity: Activity) {
        if (hasSplash(activity)) {
            val intent = Intent(activity, SplashActivity::class.java)
            // The splash screen is started in a new task rather than stacked on the caller's task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    fun splashImageName() = mSplashImageName

    private fun hasSplash(activity: Activity): Boolean {
        val info = queryMetaData(activity)
        if (info != null) {
            mSplashImageName = info.name
            return info.exist
        }
        // The cache is consulted only when there is no meta-data or the key is missing.
        val cache = FunSPUtil.getStr(activity, K_SP_HAS_SPLASH, null)
        if (cache != null) {
            val info2 = parseSpCache(activity, cache)
            if (info2 != null) {
                mSplashImageName = info2.name
                return info2.exist
            }
        }
        try {
            // Any failure to open the asset, including a missing file, counts as no splash.
            activity.assets.openFd(SPLASH_NAME_PNG).use {
                FunLog.d("SplashManager::hasSplash > openFd(SPLASH_NAME_PNG) success")
                mSplashImageName = SPLASH_NAME_PNG
                saveToSpCache(activity, SPLASH_NAME_PNG)
                return true
            }
        } catch (ex: Throwable) {
            FunLog.w("SplashManager::hasSplash > openFd(SPLASH_NAME_PNG) fail", ex)
        }
        // This records a negative result tied to the current version code, so the next launch can
        // answer from the cache without touching assets.
        saveToSpCache(activity)
        return false
    }

    private fun queryMetaData(activity: Activity): Info? {
        try {
            activity.packageManager.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
            ).metaData?.let { md ->
                md.getString(SPLASH_META_KEY, null)?.let { name ->
                    FunLog.d("SplashManager::queryMetaData > find: $name")
                    // Examples: "splash.png" gives exist true; "" gives false; "none" or "NONE"
                    // also gives false, with the name kept.
                    var exist = !TextUtils.isEmpty(name)
                    if (SPLASH_META_VAL_NONE.equals(name, true)) { // None 也是为 false
                        exist = false
                    }
                    // The return inside let exits queryMetaData directly. A null result below
                    // means there was no usable meta-data, so the caller falls back to the cache.
                    return Info(exist, name)
                }
            }
        } catch (ex: Throwable) {
            FunLog.w("SplashManager::queryMetaData > fail", ex)
        }
        return null
    }

    private fun parseSpCache(activity: Activity, cache: String): Info? {
        val jData = FunJson.toJObject(cache)
        // Example: a cache written at version code 41 and read at 42 is deleted and null is
        // returned, so hasSplash probes the assets again. A missing ver counts as -1.
        if (DeviceUtils.getVersionCode(activity) != FunJson.optInt(
                jData,
                K_SP_CACHE_VERSION,
                -1
            )
        ) {
            FunLog.d("SplashManager::parseSpCache > version is diff, remove and return null")
            FunSPUtil.remove(activity, K_SP_HAS_SPLASH)
            return null
        }
        val name = FunJson.optString(jData, K_SP_CACHE_FILE, null)
        name?.let {
            // An empty stored name yields exist false. A missing name yields Info(false) with a
            // null name.
            return Info(exist = !TextUtils.isEmpty(it), name = it)
        }
        return Info(false)
    }

    private fun saveToSpCache(
        activity: Activity,
        filename: String? = null
    ) {
        val jData = JSONObject()
        FunJson.put(jData, K_SP_CACHE_VERSION, DeviceUtils.getVersionCode(activity))
        FunJson.put(jData, K_SP_CACHE_FILE, filename)
        FunSPUtil.putStr(activity, K_SP_HAS_SPLASH, jData.toString())
    }

    private data class Info(val exist: Boolean, val name: String? = null)

}
