/*
 * Assembles the store card as a RelativeLayout filled from top to bottom. It holds a background
 * image from config, a centred row with logo and store name, a bold price, a first description
 * line, and a second description pinned to the bottom. Texts come from fsv.payInfo and colours and
 * images from FunStore's config, which must be non-null. Text sizes and top margins switch on
 * fsv.isLandscape(). After each description line's text is set, setTextStyle may wrap it in a span
 * chosen by the matching payInfo style string.
 */
package com.obterex.sdk.pay.fun_store.views

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.`milavia`.sdk.base.utils.FunResUtil
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore

internal class FunStoreCardView(context: Context, fsv: FunStoreView) : RelativeLayout(context) {
    /**
     * Design sizes in points, scaled by fsv.realSize or realSizeF. The _LANDSCAPE and _WITH
     * constants apply when fsv.isLandscape() is true, the others otherwise.
     */
    private object Style {
        const val LOGO_SIZE_PT = 60f
        const val NAME_LEFT_TEXT_SIZE_PT = 54f
        const val NAME_LEFT_TEXT_SIZE_PT_LANDSCAPE = 48f
        const val TEXT_TOP_NAME_WITH_PT = 155f
        const val TEXT_TOP_NAME_HEIGHT_PT = 160f

        const val PRICE_TEXT_SIZE_PT = 48f
        const val PRICE_TEXT_SIZE_PT_LANDSCAPE = 42f
        const val TEXT_TOP_PRICE_WITH_PT = 210f
        const val TEXT_TOP_PRICE_HEIGHT_PT = 220f

        const val DES_TEXT_SIZE_PT = 32f
        const val DES_TEXT_SIZE_PT_LANDSCAPE = 24f
        const val DES_TEXT_MAX_LINE = 2
        const val DES_TEXT_SIZE_PT_2 = 40f
        const val DES_TEXT_SIZE_PT_LANDSCAPE_2 = 30f
        const val DES_TEXT_BOTTOM_MARGIN_PT = 60f
    }

    init {
        val config = FunStore.get().config!!

        // bg
        ImgLoader
            .load(config.uiRes.funStoreBox())
            .asDrawable()
            .into(this)

        // 标题，Logo+名称
        val nameHeight = fsv.realSize(Style.LOGO_SIZE_PT)

        // 标题背景
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_HORIZONTAL
            // The logo size sets the row height, the logo's square side and the row's top margin,
            // so the title row spans 60–120 pt from the card top.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, nameHeight).apply {
                addRule(ALIGN_PARENT_TOP)
                addRule(ALIGN_PARENT_LEFT)
                addRule(ALIGN_PARENT_RIGHT)
                topMargin = fsv.realSize(Style.LOGO_SIZE_PT)
            }
            // The explicit label is needed because a bare addView inside this apply would add the
            // row to itself.
            this@FunStoreCardView.addView(this)

            // logo
            View(context).apply {
                id = FunResUtil.generateViewId()
                layoutParams = LinearLayout.LayoutParams(nameHeight, nameHeight)
                // View has no addView, so this call binds to the enclosing LinearLayout and the
                // logo goes into the title row, not the card.
                addView(this)

                // img
                ImgLoader
                    .load(config.uiRes.funStoreLogo())
                    .asDrawable()
                    .into(this)
            }

            // 商店名称
            val nameTextSize = if (fsv.isLandscape()) {
                fsv.realSizeF(Style.NAME_LEFT_TEXT_SIZE_PT_LANDSCAPE)
            } else {
                fsv.realSizeF(Style.NAME_LEFT_TEXT_SIZE_PT)
            }

            TextView(context).apply {
                id = FunResUtil.generateViewId()
                setSingleLine()
                gravity = Gravity.CENTER
                setTextColor(config.uiRes.uiColor.normal)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)
                text = config.storeName
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, nameHeight).apply {
                    marginStart = fsv.realSize(5f)
                }
                // This also lands in the title row, placed after the logo with a 5 pt gap.
                addView(this)
            }
        }

        // price
        val priceTextSize = if (fsv.isLandscape()) {
            fsv.realSizeF(Style.PRICE_TEXT_SIZE_PT_LANDSCAPE)
        } else {
            fsv.realSizeF(Style.PRICE_TEXT_SIZE_PT)
        }

        // 价格
        TextView(context).apply {
            id = FunResUtil.generateViewId()
            setSingleLine()
            gravity = Gravity.CENTER
            setTextColor(config.uiRes.uiColor.normal)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize)
            setTypeface(null, Typeface.BOLD)
            text = fsv.payInfo.funStorePrice
            // The price spans the card width just below the title row: 155 pt from the top in
            // landscape, 160 pt in portrait.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(ALIGN_PARENT_TOP)
                addRule(ALIGN_PARENT_LEFT)
                addRule(ALIGN_PARENT_RIGHT)
                topMargin = if (fsv.isLandscape()) {
                    fsv.realSize(Style.TEXT_TOP_NAME_WITH_PT)
                } else {
                    fsv.realSize(Style.TEXT_TOP_NAME_HEIGHT_PT)
                }
            }
            addView(this)
        }

        // line 1
        val textHMargin = fsv.realSize(config.uiRes.uiSize.cardTextMargin)
        val textSize = if (fsv.isLandscape()) {
            fsv.realSizeF(Style.DES_TEXT_SIZE_PT_LANDSCAPE)
        } else {
            fsv.realSizeF(Style.DES_TEXT_SIZE_PT)
        }
        TextView(context).apply {
            id = FunResUtil.generateViewId()
            setSingleLine()
            gravity = Gravity.CENTER
            setTextColor(config.uiRes.uiColor.funStoreContent)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            text = fsv.payInfo.funStoreLine1
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(ALIGN_PARENT_TOP)
                addRule(ALIGN_PARENT_LEFT)
                addRule(ALIGN_PARENT_RIGHT)
                leftMargin = textHMargin
                rightMargin = textHMargin
                topMargin = if (fsv.isLandscape()) {
                    fsv.realSize(Style.TEXT_TOP_PRICE_WITH_PT)
                } else {
                    fsv.realSize(Style.TEXT_TOP_PRICE_HEIGHT_PT)
                }
            }
            addView(this)

            // This must run after the text is assigned, because setTextStyle wraps whatever
            // tv.text holds at the time.
            setTextStyle(this, fsv.payInfo.funStoreLine1Style)
        }

        // line 2
        val line2TextSize = if (fsv.isLandscape()) {
            fsv.realSizeF(Style.DES_TEXT_SIZE_PT_LANDSCAPE_2)
        } else {
            fsv.realSizeF(Style.DES_TEXT_SIZE_PT_2)
        }
        // line 2
        TextView(context).apply {
            id = FunResUtil.generateViewId()
            maxLines = Style.DES_TEXT_MAX_LINE
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            setTypeface(null, Typeface.BOLD)
            setTextColor(config.uiRes.uiColor.funStoreContent)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, line2TextSize)
            text = fsv.payInfo.funStoreLine2
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(ALIGN_PARENT_BOTTOM)
                addRule(ALIGN_PARENT_LEFT)
                addRule(ALIGN_PARENT_RIGHT)
                bottomMargin = fsv.realSize(Style.DES_TEXT_BOTTOM_MARGIN_PT)
                leftMargin = textHMargin
                rightMargin = textHMargin
            }
            addView(this)

            setTextStyle(this, fsv.payInfo.funStoreLine2Style)
        }
    }

    /**
     * "line-through" gives a strikethrough, "underline" gives an underline, and null or any other
     * value leaves the text unchanged. The span runs from 0 to the text length, covering all of
     * it.
     */
    private fun setTextStyle(tv: TextView, style: String?) {
        val cs: CharacterStyle? = when {
            style == "line-through" -> {
                StrikethroughSpan()
            }
            style == "underline" -> {
                UnderlineSpan()
            }
            else -> {
                null
            }
        }
        if (cs != null) {
            val sp = SpannableString(tv.text)
            sp.setSpan(cs, 0, sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.text = sp
        }
    }
}
