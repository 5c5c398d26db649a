/*
 * A transparent activity that cannot be closed with Back requests a set of permission types one at
 * a time, then reports their states through FunPermissionsUtil. onCreate reads an
 * FPPermissionParam and a callback code from the intent. requestPermissions then fills queueMap
 * with one Runnable for each type that still needs a request, and sendFirst runs the oldest entry.
 * Each entry is settled either at once, from the type's own request return value, or later in
 * onRequestPermissionsResult, which removes it and calls sendFirst again. When the queue is empty,
 * checkQueue passes the param's state map to callbackPermissions, which closes the page and fires
 * the callback.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowCompat
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunPermissionsUtil
import com.`milavia`.sdk.base.utils.thread.ThreadUtil

/**
 * 透明请求权限的 Activity
 */
class FPPermissionActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback {
    companion object {
        /**
         * 权限页面是否已结束
         */
        @JvmStatic
        var isFinish: Boolean = true

        const val PERMISSION_PARAM = "PermissionParam"

        const val PERMISSION_CODE = "PermissionCode"
    }

    /**
     * Passed back unchanged to FunPermissionsUtil so the caller can match the result to its
     * request; it stays 0 when the intent has no PERMISSION_CODE.
     */
    private var callbackCode: Int = 0

    /**
     * 权限请求任务队列
     */
    private val queueMap = mutableMapOf<Int, Runnable>()

    /**
     * 本次请求参数
     */
    private var param: FPPermissionParam? = null

    init {
        isFinish = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparent()
        param =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent?.getParcelableExtra(
                PERMISSION_PARAM,
                FPPermissionParam::class.java
            ) else @Suppress("DEPRECATION") intent?.getParcelableExtra(PERMISSION_PARAM)
        callbackCode = intent?.getIntExtra(PERMISSION_CODE, callbackCode) ?: callbackCode
        FunLog.i("permissionParam: ${param ?: "null"}")
        // If the param is absent or its permission map is empty, nothing is requested and null is
        // reported at once.
        param?.takeIf { it.permissions.isNotEmpty() }?.also {
            requestPermissions(it)
            overridePendingTransition()
        } ?: callbackPermissions(null)
    }

    /**
     * 设置透明
     */
    private fun setTransparent() {
        setContentView(LinearLayout(this).apply {
            setBackgroundColor(Color.TRANSPARENT)
        })
        try {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            hideSystemNavigationBar()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // When setTranslucent returns false the window could not be made translucent, so
                // the fullscreen and translucent-status flags are set instead.
                if (!setTranslucent(true)) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    )
                }
            }
        } finally {
            // This runs in finally so the window background is made transparent even if an earlier
            // step throws.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    fun requestPermissions(param: FPPermissionParam) {
        param.permissions.forEach { (key, value) ->
            // 状态为 1 的权限无需再次请求
            if (value != 1) {
                // A second type with the same code overwrites the earlier entry, so each code is
                // requested at most once per call.
                queueMap[key.getCode()] = Runnable {
                    // A non-zero return means the state is known without a system result, so the
                    // entry is settled here and the next one is asked. Zero leaves it queued until
                    // onRequestPermissionsResult.
                    key.requestPermissions(this@FPPermissionActivity).takeIf {
                        it != 0
                    }?.let {
                        param.updatePermissionState(key, it)
                        queueMap.remove(key.getCode())
                        sendFirst()
                    }
                }
            }
        }
        sendFirst()
    }

    /**
     * 触发第一个请求
     */
    private fun sendFirst() {
        if (queueMap.isEmpty()) {
            checkQueue()
        } else {
            // Only the first entry runs. The others wait until it is removed and sendFirst is
            // called again.
            queueMap.entries.iterator().takeIf { it.hasNext() }?.next()?.value?.run()
        }
    }

    /**
     * 检查待办队列, 队列为空时回调结果
     */
    private fun checkQueue() {
        // With no param there is nothing to report, so the page closes without firing a callback.
        if (param == null) {
            finishSelf()
        } else if (queueMap.isEmpty()) {
            param?.permissions?.also {
                callbackPermissions(it)
            }
        }
    }

    /**
     * 回调权限申请结果
     */
    private fun callbackPermissions(permissions: Map<FPermissionType, Int>?) {
        // finishSelf makes isFinishing true before the callback runs, so later calls from
        // checkQueue or a tap report nothing more: each instance fires at most one callback.
        if (!isFinishing) {
            finishSelf()
            FunPermissionsUtil.callbackPermissions(callbackCode, permissions)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.isEmpty()) {
            // 权限组为空时，延迟后重新触发请求
            ThreadUtil.runOnUI(this::sendFirst, 500)
            return
        }
        // The request code equals the type's code, so this settles the queue entry that was sent
        // for that type.
        queueMap.remove(requestCode)
        val type = FPermissionType.getPermissionType(requestCode)
        val permissionResult = type?.onRequestPermissionsResult(permissions, grantResults)
        // A granted result stores the type's default state. On refusal, the type is marked -1 for
        // each of its permissions for which the system would not show a rationale; exceptions from
        // that check are ignored.
        if (permissionResult == true) {
            param?.updatePermissionState(type)
        } else type?.geRequestPermission()?.forEach { permission ->
            try {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    param?.updatePermissionState(type, -1)
                }
            } catch (e: Exception) {
            }
        }
        // 在主线程继续处理下一个请求
        ThreadUtil.runOnUI(this::sendFirst, true)
    }

    /**
     * 结束并关闭页面
     */
    private fun finishSelf() {
        // The page finishes with zero-length transitions so it closes without a visible animation.
        finish()
        overridePendingTransition()
    }

    @Suppress("DEPRECATION")
    private fun overridePendingTransition() {
        // API 34 and later take separate open and close overrides; older versions use the
        // deprecated two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0, 0)
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0, 0)
        } else {
            overridePendingTransition(0, 0)
        }
    }

    /**
     * 隐藏系统导航栏
     */
    private fun hideSystemNavigationBar() {
        // Immersive sticky mode hides the navigation and status bars. On P and later, the layout
        // also extends into the display cutout.
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.let { w ->
                val lp = w.attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                w.attributes = lp
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Each tap schedules a queue check 200 ms later, so the result is delivered if the queue
        // has emptied while the page is still open.
        if (event.action == MotionEvent.ACTION_UP) {
            ThreadUtil.runOnUI(this::checkQueue, 200)
        }
        return super.onTouchEvent(event)
    }

    override fun onBackPressed() {
        // 禁用关闭
    }

    override fun onDestroy() {
        super.onDestroy()
        // Marks that no permission page is open any more, whichever instance is being destroyed.
        isFinish = true
    }
}
