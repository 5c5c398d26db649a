/*
 * Groups app-level actions exposed as plugin functions: exiting, restarting, opening an external
 * group-join link, watching fold state and clearing native views. Only the fold watcher reports
 * back, through the injected onPluginCallback.
 */
package com.obterex.sdk.fpx.tools.base.impl

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.widget.Toast

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.AppUtils
import com.`milavia`.sdk.base.utils.FPFoldUtil
import com.`milavia`.sdk.base.utils.FunViewManager
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import com.obterex.sdk.fpx.core.base.ActivityStackManager
import com.obterex.sdk.fpx.core.base.OnPluginCallback

import kotlin.system.exitProcess

class FPXToolsFun(private val onPluginCallback: OnPluginCallback) {
    fun exitApp() {
        // Sends the user to the home screen, finishes and removes every task of this app, then
        // kills the process; any failure along the way is only logged.
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            FunSdk.getActivity().startActivity(intent)
            val activityManager = FunSdk.getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskList = activityManager.appTasks
            for (task in taskList) {
                task.finishAndRemoveTask()
            }
            Process.killProcess(Process.myPid())
            exitProcess(0)
        } catch (e: Throwable) {
            FunLog.e("FPXTools|exitApp err", e)
        }
    }

    fun qqJoinGroup(params: MutableMap<String, Any?>) {
        // A missing key returns without any callback or message.
        val key = params["key"]?.toString() ?: return
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data =
            Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")

        try {
            // Starting the activity throws when no installed app handles the URI; that case shows
            // a short toast instead.
            ActivityStackManager.getInstance().gameActivity.startActivity(intent)
        } catch (e: Exception) {
            FunLog.d("Tools qqJoinGroup：未安装手Q或安装的版本不支持")
            Toast.makeText(
                ActivityStackManager.getInstance().gameActivity, "未安装手Q或安装的版本不支持",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun registerScreenCollapse(params: MutableMap<String, Any?>?) {
        // A key that is present with a null value becomes the string "null"; without the key, the
        // name defaults to "screenCollapse".
        val key =
            if (params?.containsKey("key") == true) params["key"].toString() else "screenCollapse"
        // Reports code 1 when collapse is true and 0 otherwise, with the key as the message so
        // that listeners can tell registrations apart.
        FPFoldUtil.getInstance().registerCallback(key) { collapse: Boolean ->
            onPluginCallback.callback(
                "registerScreenCollapse",
                if (collapse) 1 else 0, key, null
            )
        }
    }

    @Deprecated("改为cleanAllNativeView")
    fun cleanAllViews() {
        cleanAllNativeView()
    }

    fun cleanAllNativeView() {
        FunViewManager.cleanAllViews()
    }

    fun restartApp() {
        // AppUtils.restart is run through ThreadUtil.runOnUI so that it executes on the UI thread.
        ThreadUtil.runOnUI {
            AppUtils.restart()
        }
    }
}
