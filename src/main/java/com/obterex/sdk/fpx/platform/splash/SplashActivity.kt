/*
 * Shows a black full-screen ImageView with the splash asset fitted inside, then finishes itself
 * after SHOW_MILLIS.
 */
package com.obterex.sdk.fpx.platform.splash

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView

import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.thread.ThreadUtil

/**
 * Full-screen splash: shows the asset SplashManager.instance.splashImageName(), then finishes
 * after a moment, which brings the game back.
 */
class SplashActivity : Activity() {

    companion object {
        const val SHOW_MILLIS = 2000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this)
        image.setBackgroundColor(Color.BLACK)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        try {
            // A null name, or a missing or unreadable asset, leaves the plain black view; the
            // failure is only logged, so the splash still shows and still closes.
            SplashManager.instance.splashImageName()?.let { name ->
                assets.open(name).use { image.setImageBitmap(BitmapFactory.decodeStream(it)) }
            }
        } catch (ex: Throwable) {
            FunLog.w("SplashActivity::onCreate > image fail", ex)
        }
        setContentView(image)
        // finish is posted 2000 ms later whether or not the image loaded.
        ThreadUtil.runOnUI(this::finish, SHOW_MILLIS)
    }
}
