package com.`milavia`.sdk.base.device_level

import android.content.Context
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.device_level.DeviceLevel.Companion.TAG
import com.`milavia`.sdk.base.http.FunRequest
import com.`milavia`.sdk.base.http.FunRequestBody
import com.`milavia`.sdk.base.http.helper.FunHttpHelper
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.DeviceUtils
import com.`milavia`.sdk.base.utils.FunSPref
import org.json.JSONObject
import java.io.File

/**
 * Fetching, caching and loading of the device grading config.
 */
internal object Tools {

    private const val SP_UPDATE_TIME = "base_device_level_update_time"
    private const val CACHE_FILE = "fun_device_level_config.json"

    /** Where and for whom the grading config is fetched. [updateInterval] is in minutes. */
    data class ApiInfo(
        val url: String,
        val gameId: String,
        val appId: String,
        val appKey: String,
        val packageId: String,
        val updateInterval: Long
    )

    /**
     * Posts a request for the grading config, unless the cached one was updated less than
     * [ApiInfo.updateInterval] minutes ago. [apiBack] gets an accepted new config; see
     * [RemoteConfigCallback].
     */
    fun askRemoteConfig(info: ApiInfo, apiBack: (JSONObject) -> Unit) {
        val lastUpdate = FunSPref.getLong(FunSdk.getAppContext(), SP_UPDATE_TIME, 0L)
        val age = DeviceUtils.getFPCurrentTimeMillis() - lastUpdate
        if (age in 0 until info.updateInterval * 60_000L) {
            FunLog.i("$TAG >> Tools::askRemoteConfig > skip, updated {0} ms ago", age)
            return
        }
        val body = JSONObject().apply {
            put("game_id", info.gameId)
            put("app_id", info.appId)
            put("app_key", info.appKey)
            put("package_id", info.packageId)
        }
        FunLog.d("$TAG >> Tools::askRemoteConfig > url: {0}, body: {1}", info.url, body)
        val request = FunRequest.Builder()
            .url(info.url)
            .post(FunRequestBody.createJsonBody(body.toString()))
            .build()
        FunHttpHelper.send(request, RemoteConfigCallback(apiBack))
    }

    /** The cached config, or an empty object when there is none. */
    fun getConfigJson(ctx: Context): JSONObject {
        val file = getCacheFile(ctx)
        if (file.exists()) {
            try {
                return JSONObject(file.readText())
            } catch (e: Throwable) {
                FunLog.w("$TAG >> Tools::getConfigJson > read cache fail", e)
            }
        }
        return JSONObject()
    }

    /** Lower case, keeping only a-z and 0-9: "Adreno (TM) 640" gives "adrenotm640". */
    fun replaceSpecialChars(s: String?): String =
        s?.lowercase()?.filter { it in 'a'..'z' || it in '0'..'9' } ?: ""

    fun getCacheFile(ctx: Context): File = File(ctx.filesDir, CACHE_FILE)

    fun writeToFile(f: File, data: JSONObject): Boolean =
        try {
            f.parentFile?.mkdirs()
            f.writeText(data.toString())
            true
        } catch (e: Throwable) {
            FunLog.e("$TAG >> Tools::writeToFile > fail", e)
            false
        }
}
