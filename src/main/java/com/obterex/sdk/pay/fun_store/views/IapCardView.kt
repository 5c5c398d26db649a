/*
 * Draws the Google Play choice card inside FunStoreView: a box background, a centred in-app-pay
 * label and, below it, the Play price from payInfo.iapPrice. It borrows fsv's orientation flag and
 * realSize helpers. Those helpers already have a size adapter, because FunStoreView creates this
 * card inside startLayout.
 */
package com.obterex.sdk.pay.fun_store.views

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.utils.FunTvUtil
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore

internal class IapCardView(context: Context, fsv: FunStoreView) : RelativeLayout(context) {

    init {
        val config = FunStore.get().config!!

        ImgLoader.load(config.uiRes.iapBox())
                .asDrawable()
                .into(this)

        // in-app pay text
        val textSize = fsv.run {
            if (isLandscape) {
                realSizeF(48f)
            } else {
                realSizeF(54f)
            }
        }

        fsv.run {
            val uiConfig = FunStore.get().config!!
            val uiRes = uiConfig.uiRes
            val uiSize = uiRes.uiSize

            // The label width is the card width minus cardTextMargin in design units, for example
            // 400 - 40 = 360, before it is converted by realSizeF.
            val cardWidth = uiSize.run {
                iapCard(isLandscape)
            }.width - uiSize.cardTextMargin

            val textViewWidth = realSizeF(cardWidth)

            // Inside fsv.run, plain `this` means the FunStoreView, so the label is added with
            // this@IapCardView::addView to keep it in the card rather than the popup.
            TextView(context).apply {
                id = FunResUtil.generateViewId()
                setSingleLine()
                gravity = Gravity.CENTER

                setTextColor(config.uiRes.uiColor.normal)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

                val rl = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Aligning to both parent edges stretches the label across the card, so
                // Gravity.CENTER centres the text horizontally.
                rl.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                rl.topMargin = if (isLandscape) realSize(60f) else realSize(50f)
                layoutParams = rl
                FunTvUtil.autoFitText(this, FunResUtil.getString("fs__in_app_pay"), textViewWidth, textViewWidth)
            }.also(this@IapCardView::addView)
        }

        // price text
        val priceSize = if (fsv.isLandscape) {
            fsv.realSizeF(42f)
        } else {
            fsv.realSizeF(48f)
        }

        TextView(context).apply {
            id = FunResUtil.generateViewId()
            setSingleLine()
            gravity = Gravity.CENTER

            setTypeface(null, Typeface.BOLD)
            setTextColor(config.uiRes.uiColor.normal)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, priceSize)
            text = fsv.payInfo.iapPrice

            val rl = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // A top margin of 155 or 160 places the price below the label, which starts at 60 or
            // 50.
            rl.topMargin = if (fsv.isLandscape) fsv.realSize(155f) else fsv.realSize(160f)
            layoutParams = rl
        }.also(::addView)
    }
}
