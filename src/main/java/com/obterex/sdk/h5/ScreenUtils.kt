package com.obterex.sdk.h5

import android.os.Build
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.utils.FunSizeAdapter

/** Screen measures for the H5 pages' safe-area params. */
object ScreenUtils {

    /** Screen size ÷ design size (width, height), the smaller of the two ratios. */
    @JvmStatic
    fun calculateScale(designWH: IntArray): Float =
        FunSizeAdapter.obtain(designWH[0], designWH[1]).realScale()

    /** The widest safe inset of the game window's display cutout in px; 0 without one. */
    @JvmStatic
    fun getMaxNotchWidth(): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0
        val cutout = FunSdk.getActivity()?.window?.decorView?.rootWindowInsets?.displayCutout ?: return 0
        return maxOf(cutout.safeInsetTop, cutout.safeInsetBottom, cutout.safeInsetLeft, cutout.safeInsetRight)
    }
}
