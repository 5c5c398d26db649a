/*
 * Writes a config JSON to the cache file from Tools. Only when that write returns true does it
 * record the current time under the update-time preference key, so a failed write keeps the old
 * timestamp.
 */
package com.`milavia`.sdk.base.device_level

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.utils.DeviceUtils
import com.`milavia`.sdk.base.utils.FunSPref
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import org.json.JSONObject

class RemoteConfigCacheRunnable(private val data: JSONObject) : ThreadUtil.CatchRunnable() {

    override fun catchRun() {
        val file = Tools.getCacheFile(FunSdk.getAppContext())
        if (Tools.writeToFile(file, data)) {
            FunSPref.putLong(
                FunSdk.getAppContext(),
                "base_device_level_update_time",
                DeviceUtils.getFPCurrentTimeMillis()
            )
        }
    }

}
