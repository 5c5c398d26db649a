/*
 * Builds a horizontal row with a check icon and a one-line prompt, and the tick changes only
 * through a confirmation overlay. A tap on the row calls showConfirmWindow. That adds a dimmed
 * layer over fsv.mainWindow holding a background image, a message and no/yes buttons. Either
 * button passes its answer to clickConfirmWindowButton and removes the layer. The answer lives
 * only in ivCheck.isSelected, which dontTipsChecked reads back. FunStore.get().config must be
 * non-null when the view is built and on each button press, and fsv.mainWindow must be non-null
 * when the row is tapped.
 */
package com.obterex.sdk.pay.fun_store.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.utils.FunTvUtil
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore

internal class DontTipView(context: Context, fsv: FunStoreView) : LinearLayout(context) {
    /**
     * Design sizes in points. They become pixels through fsv.realSize (Int) or fsv.realSizeF
     * (Float). PADDING_DLG is an Int but is mixed into the same point arithmetic as the Float
     * constants.
     */
    private object Style {
        const val TEXT_SIZE_PT = 28f
        const val ICON_SIZE_PT = 40f
        const val PADDING_PT = 2f
        const val PADDING_DLG = 160
        const val ICON_TEXT_MARGIN_PT = 10f

        const val CONFIRM_DLG_WIDTH_PT = 900f
        const val CONFIRM_DLG_HEIGHT_PT = 480f

        const val CONFIRM_DLG_TEXT_SIZE_PT = 36f
        const val CONFIRM_DLG_BTN_WIDTH_PT = 272f
        const val CONFIRM_DLG_BTN_HEIGHT_PT = 84f
        const val CONFIRM_DLG_BTN_BORDER_RADIUS_PT = 10f
        const val CONFIRM_DLG_BTN_BORDER_PT = 2f
        const val CONFIRM_DLG_BTN_HOR_MARGIN_PT = 154f
        const val CONFIRM_DLG_TEXT_HOR_MARGIN_PT = 80f
        const val CONFIRM_DLG_TEXT_VER_MARGIN_PT = 48f
    }

    /**
     * The only place the "don't tip" choice is kept. isSelected starts false and is changed only
     * by clickConfirmWindowButton.
     */
    private val ivCheck: ImageView

    init {
        // The `!!` throws NullPointerException if the store config has not been set before this
        // view is built.
        val config = FunStore.get().config!!

        // dont tips text
        orientation = HORIZONTAL

        // image
        val ivSize = fsv.realSize(Style.ICON_SIZE_PT)
        ivCheck = ImageView(context).apply {
            isSelected = false
            scaleType = ImageView.ScaleType.FIT_CENTER
            val padding = fsv.realSize(Style.PADDING_PT)
            setPadding(padding, padding, padding, padding)
            // image size
            layoutParams = LayoutParams(ivSize, ivSize)
            // ImageView has no addView, so this call binds to the enclosing DontTipView and the
            // icon becomes the row's first child.
            addView(this)
        }

        // Loads the unchecked image so the icon matches isSelected = false.
        ImgLoader
            .load(config.uiRes.selectNo())
            .asBitmap()
            .into(ivCheck)

        // text
        val dialogSize = config.uiRes.uiSize.dlgView(fsv.isLandscape())
        val marginStart = fsv.realSize(Style.ICON_TEXT_MARGIN_PT)
        TextView(context).apply {
            setSingleLine()
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(config.uiRes.uiColor.normal)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fsv.realSizeF(Style.TEXT_SIZE_PT))
            // text margin
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                this.marginStart = marginStart
            }
            addView(this)
            // the icon width is subtracted in design points before scaling
            val maxTextWidth =
                fsv.realSizeF(dialogSize.width - Style.PADDING_DLG - Style.ICON_SIZE_PT) - marginStart
            // Worked example: a dialog width of 1000 pt gives realSizeF(1000 - 160 - 40) =
            // realSizeF(800f) pixels, minus the scaled 10 pt icon-to-text margin. The same limit
            // is passed as both of the last two arguments.
            FunTvUtil.autoFitText(
                this,
                FunResUtil.getString("fs__this_login_dont_tips"),
                maxTextWidth,
                maxTextWidth
            )
        }

        // event
        setOnClickListener { showConfirmWindow(fsv) }
    }

    /**
     * Returns true only after the user pressed yes in the most recent dialog. It is false before
     * any answer and after a no.
     */
    fun dontTipsChecked(): Boolean {
        return ivCheck.isSelected
    }

    // overlay covering the main window with a yes/no confirmation dialog
    private fun showConfirmWindow(fsv: FunStoreView) {
        // Black layer at alpha 200 of 255, stretched to the bounds of fsv.mainWindow by its four
        // ALIGN rules, so mainWindow needs a view id. The empty click listener makes the layer
        // clickable, so taps on it are consumed instead of reaching views beneath. Each call adds
        // a new layer, and only one of its buttons removes it.
        val onTop = RelativeLayout(context).apply {
            setBackgroundColor(Color.argb(200, 0, 0, 0))
            // size
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_LEFT, fsv.mainWindow!!.id)
                addRule(RelativeLayout.ALIGN_TOP, fsv.mainWindow!!.id)
                addRule(RelativeLayout.ALIGN_RIGHT, fsv.mainWindow!!.id)
                addRule(RelativeLayout.ALIGN_BOTTOM, fsv.mainWindow!!.id)
            }
            // add to main window
            fsv.addView(this)
            // event
            setOnClickListener { }
        }

        val config = FunStore.get().config!!

        // vars
        val confirmDlgWidth = fsv.realSize(Style.CONFIRM_DLG_WIDTH_PT)
        val confirmDlgHeight = fsv.realSize(Style.CONFIRM_DLG_HEIGHT_PT)

        val confirmDlgTextSize = fsv.realSizeF(Style.CONFIRM_DLG_TEXT_SIZE_PT)
        val confirmDlgBtnWidth = fsv.realSize(Style.CONFIRM_DLG_BTN_WIDTH_PT)
        val confirmDlgBtnHeight = fsv.realSize(Style.CONFIRM_DLG_BTN_HEIGHT_PT)
        val confirmDlgBtnBorderSize = fsv.realSize(Style.CONFIRM_DLG_BTN_BORDER_PT)
        val confirmDlgBtnRadius = fsv.realSizeF(Style.CONFIRM_DLG_BTN_BORDER_RADIUS_PT)
        val confirmDlgBtnHorMargin = fsv.realSize(Style.CONFIRM_DLG_BTN_HOR_MARGIN_PT)
        // The button gap takes the text vertical margin constant (48 pt). The space above the
        // message and below the buttons is therefore the same.
        val confirmDlgBtnVerMargin = fsv.realSize(Style.CONFIRM_DLG_TEXT_VER_MARGIN_PT)
        val confirmDlgTextHorMargin = fsv.realSize(Style.CONFIRM_DLG_TEXT_HOR_MARGIN_PT)

        // confirm dlg bg
        val confirmDlg = View(context).apply {
            // A fresh id lets the message and both buttons align to this background through
            // RelativeLayout rules.
            id = FunResUtil.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(confirmDlgWidth, confirmDlgHeight).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            onTop.addView(this)
            ImgLoader
                .load(config.uiRes.dlgTipsBg())
                .asDrawable()
                .into(this)
        }

        // text
        TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fsv.realSizeF(Style.CONFIRM_DLG_TEXT_SIZE_PT))
            setTextColor(config.uiRes.uiColor.dlgTipsMsg)
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_LEFT, confirmDlg.id)
                addRule(RelativeLayout.ALIGN_TOP, confirmDlg.id)
                addRule(RelativeLayout.ALIGN_RIGHT, confirmDlg.id)
                addRule(RelativeLayout.ALIGN_BOTTOM, confirmDlg.id)
                // 80 pt insets on each side leave the message 740 pt of the 900 pt dialog width.
                leftMargin = confirmDlgTextHorMargin
                rightMargin = confirmDlgTextHorMargin
                topMargin = confirmDlgBtnVerMargin
                // Keeps the message above the button row. The buttons sit btnVerMargin above the
                // dialog bottom and are btnHeight tall, and one more btnVerMargin separates them
                // from the text: 48 + 84 + 48 = 180 pt at design scale.
                bottomMargin = confirmDlgBtnVerMargin * 2 + confirmDlgBtnHeight
            }
            onTop.addView(this)

            text = FunResUtil.getString("fs__dont_tips_confirm_msg")
        }

        // btn stype
        val btnNagStyle = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = confirmDlgBtnRadius
            setStroke(confirmDlgBtnBorderSize, config.uiRes.uiColor.dlgTipsBtnBg)
            setColor(Color.TRANSPARENT)
        }

        // btn nah
        TextView(context).apply {
            setSingleLine()
            gravity = Gravity.CENTER
            background = btnNagStyle
            setTextSize(TypedValue.COMPLEX_UNIT_PX, confirmDlgTextSize)
            setTextColor(config.uiRes.uiColor.dlgTipsBtnBg)
            layoutParams = RelativeLayout.LayoutParams(confirmDlgBtnWidth, confirmDlgBtnHeight).apply {
                addRule(RelativeLayout.ALIGN_BOTTOM, confirmDlg.id)
                addRule(RelativeLayout.ALIGN_LEFT, confirmDlg.id)
                // Worked example with a 900 pt dialog, 272 pt buttons and 154 pt side margins: no
                // spans 154–426 pt and yes spans 474–746 pt, leaving a 48 pt gap between them.
                leftMargin = confirmDlgBtnHorMargin
                bottomMargin = confirmDlgBtnVerMargin
            }
            onTop.addView(this)
            text = FunResUtil.getString("fs__no")
            // action
            setOnClickListener {
                // Clears the tick, then drops this layer from fsv.
                clickConfirmWindowButton(false)
                fsv.removeView(onTop)
            }
        }

        // btn stype
        val btnYesStyle = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = confirmDlgBtnRadius
            setStroke(confirmDlgBtnBorderSize, config.uiRes.uiColor.dlgTipsBtnBg)
            setColor(config.uiRes.uiColor.dlgTipsBtnBg)
        }

        // btn yes
        TextView(context).apply {
            setSingleLine()
            gravity = Gravity.CENTER
            background = btnYesStyle
            setTextSize(TypedValue.COMPLEX_UNIT_PX, confirmDlgTextSize)
            setTextColor(config.uiRes.uiColor.dlgTipsBtnYesText)
            layoutParams = RelativeLayout.LayoutParams(confirmDlgBtnWidth, confirmDlgBtnHeight).apply {
                addRule(RelativeLayout.ALIGN_BOTTOM, confirmDlg.id)
                addRule(RelativeLayout.ALIGN_RIGHT, confirmDlg.id)
                rightMargin = confirmDlgBtnHorMargin
                bottomMargin = confirmDlgBtnVerMargin
            }
            onTop.addView(this)
            text = FunResUtil.getString("fs__yes")
            // action
            setOnClickListener {
                clickConfirmWindowButton(true)
                fsv.removeView(onTop)
            }
        }
    }

    /**
     * Applies the dialog answer by setting ivCheck.isSelected and loading selectYes or selectNo
     * into the icon. A no after an earlier yes unchecks it again. The config must still be
     * non-null at press time.
     */
    private fun clickConfirmWindowButton(ret: Boolean) {
        val config = FunStore.get().config!!
        when (ret) {
            false -> {
                ivCheck.isSelected = false
                ImgLoader
                    .load(config.uiRes.selectNo())
                    .asDrawable()
                    .into(ivCheck)
            }
            true -> {
                ivCheck.isSelected = true
                ImgLoader
                    .load(config.uiRes.selectYes())
                    .asDrawable()
                    .into(ivCheck)
            }
        }
    }
}
