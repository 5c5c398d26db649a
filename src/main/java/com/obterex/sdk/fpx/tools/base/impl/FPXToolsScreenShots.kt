/*
 * Forwards screenshot requests to the shared ScreenShotHelper singleton and reports each captured
 * image path back through the plugin callback. The listener must be registered before captures can
 * be reported, and the host activity's results are passed to the helper unchanged.
 */
package com.obterex.sdk.fpx.tools.base.impl

import android.content.Intent
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.fpx.core.base.OnPluginCallback
import com.obterex.sdk.tool.screenShot.ScreenShotHelper
import org.json.JSONObject

class FPXToolsScreenShots(private val onPluginCallback: OnPluginCallback) {
    fun registerScreenShot() {
        FunLog.d("registerScreenshot")
        // Each capture is reported under the name "registerScreenShot" with code 1 and "success";
        // the path may be null and is handed to FunJson.put as is.
        ScreenShotHelper.getInstance().registerScreenShotListener { path: String? ->
            onPluginCallback.callback(
                "registerScreenShot", 1, "success",
                JSONObject().apply { FunJson.put(this, "imagePath", path) }
            )
        }
    }

    fun screenShots() {
        FunLog.d("takeScreenshot")
        ScreenShotHelper.getInstance().screenShot()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ScreenShotHelper.getInstance().onActivityResult(requestCode, resultCode, data)
    }
}
