/*
 * Shows a modal yes/no confirmation page over a dimmed backdrop, with a toolbar, a scrollable
 * message and cancel and confirm buttons laid out in a centre panel. The constructor registers the
 * page under the "fp-user-center" group and builds every child view, so setData can be called
 * right after construction. The caller supplies the message through setData and receives the
 * choice as true or false through setConfirmCallback. Tapping either button does not close the
 * page. Only the toolbar's close and back actions do, and both clear SpecialErrorCodeManager's
 * view cache.
 */
package com.obterex.sdk.account.view.other

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.utils.FunResUtil
import com.obterex.sdk.account.impl.SpecialErrorCodeManager
import com.obterex.sdk.account.utils.AccountLangUtil
import com.obterex.sdk.account.view.base.FPLoginBaseView
import com.obterex.sdk.account.view.widget.ToolbarView
import com.obterex.sdk.platforms.obterex_account.R

class GlobalMinorsConfirmView(context: Context) :
    FPLoginBaseView<GlobalMinorsConfirmView>(context) {

    /**
     * Assigned in initView, which the init block runs, so it is ready before any caller can reach
     * setData.
     */
    private lateinit var contentText: TextView

    /**
     * Stays null until setConfirmCallback is called, so button taps before then do nothing.
     */
    private var confirmCallback: ICommonCallback<Boolean>? = null

    init {
        setGroupAndViewId("fp-user-center", PAGE_ID)
        initView(context)
    }

    override fun initView(context: Context) {
        // ARGB with alpha 0x90, a semi-transparent black that dims whatever is behind the page.
        setBackgroundColor(Color.parseColor("#90000000"))
        val center = createView(650, RelativeLayout.LayoutParams.WRAP_CONTENT)

        // The page wraps its content horizontally and fills the parent's height.
        layoutParams = ViewGroup.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        val toolbarView = ToolbarView(
            context,
            AccountLangUtil.getString("eu_confirm_title"),
            funSizeAdapter,
            true
        )

        toolbarView.id = FunResUtil.generateViewId()
        center.addView(toolbarView)
        // Close dismisses every view SpecialErrorCodeManager tracks, while back below closes only
        // this page; both then clear its view cache.
        toolbarView.setOnClosedListener {
            SpecialErrorCodeManager.getInstance().closeAllView()
            SpecialErrorCodeManager.getInstance().clearViewCache()
        }
        toolbarView.setOnBackListener {
            closeCurrentView()
            SpecialErrorCodeManager.getInstance().clearViewCache()
        }

        // Inflated against the panel without attaching; its layout params are replaced below, and
        // it is added once configured.
        contentText = LayoutInflater.from(context).inflate(R.layout.fp__account_textview, center, false) as TextView
        contentText.id = FunResUtil.generateViewId()
        // The size is given in pixels, so the value returned by realSizeF is applied without
        // further unit conversion.
        contentText.setTextSize(COMPLEX_UNIT_PX, realSizeF(30f))
        contentText.setTextColor(Color.parseColor("#FF303030"))

        val padding = realSize(60f)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        // The text has no BELOW rule for the toolbar, so this 106 top margin alone keeps it clear
        // of the toolbar.
        layoutParams.setMargins(padding, realSize(106f), padding, 0)
        contentText.layoutParams = layoutParams
        contentText.isVerticalScrollBarEnabled = true
        contentText.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
        // Lets a message longer than the panel scroll inside the TextView; the focus settings that
        // follow let it take touch input for scrolling.
        contentText.movementMethod = ScrollingMovementMethod.getInstance()
        contentText.isVerticalScrollBarEnabled = true
        contentText.isSelected = true
        contentText.isFocusable = true
        contentText.isFocusableInTouchMode = true
        contentText.requestFocus()
        contentText.requestFocusFromTouch()
        // setVerticalScrollbarThumbDrawable exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentText.verticalScrollbarThumbDrawable =
                ColorDrawable(Color.GRAY)
        }
        center.addView(contentText)

        val tvCancel = TextView(context)
        tvCancel.id = FunResUtil.generateViewId()
        tvCancel.text = AccountLangUtil.getString("eu_confirm_no")
        tvCancel.setTextColor(Color.parseColor("#FFFE6917"))
        tvCancel.setTextSize(COMPLEX_UNIT_PX, realSizeF(32f))
        // Reports false without closing the page; the caller decides what happens next.
        tvCancel.setOnClickListener { confirmCallback?.callback(false) }
        tvCancel.gravity = Gravity.CENTER

        val normalBackground = GradientDrawable()
        normalBackground.shape = GradientDrawable.RECTANGLE
        normalBackground.cornerRadius = realSizeF(20f)
        normalBackground.setColor(Color.parseColor("#FFFFFFFF"))
        normalBackground.setStroke(realSize(2f), Color.parseColor("#FFE7E7E7"));
        tvCancel.background = normalBackground

        val cancelLayoutParams =
            RelativeLayout.LayoutParams(realSize(240f), realSize(80f))

        // This rule needs contentText's id, generated above. The 30 top and bottom margins set the
        // spacing under the text and at the panel's bottom edge.
        cancelLayoutParams.addRule(RelativeLayout.BELOW, contentText.id)
        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        cancelLayoutParams.marginStart = realSize(60f)
        cancelLayoutParams.topMargin = realSize(30f)
        cancelLayoutParams.bottomMargin = realSize(30f)

        tvCancel.layoutParams = cancelLayoutParams
        center.addView(tvCancel)

        val tvConfirm = TextView(context)
        tvConfirm.text = AccountLangUtil.getString("eu_confirm_yes")
        tvConfirm.setTextColor(Color.parseColor("#FFFFFFFF"))
        tvConfirm.setTextSize(COMPLEX_UNIT_PX, realSizeF(32f))
        tvConfirm.setOnClickListener { confirmCallback?.callback(true) }
        tvConfirm.gravity = Gravity.CENTER
        tvConfirm.id = FunResUtil.generateViewId()

        val normalBackgroundConfirm = GradientDrawable()
        normalBackgroundConfirm.shape = GradientDrawable.RECTANGLE
        normalBackgroundConfirm.cornerRadius = realSizeF(20f)
        normalBackgroundConfirm.setColor(Color.parseColor("#FFFE6917"))
        tvConfirm.background = normalBackgroundConfirm

        val confirmLayoutParams =
            RelativeLayout.LayoutParams(realSize(240f), realSize(80f))
        // With the same 80 height as cancel, aligning bottoms puts confirm on the same row without
        // a BELOW rule of its own. This relies on tvCancel's id being set before this line.
        confirmLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, tvCancel.id)
        confirmLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        confirmLayoutParams.marginEnd = realSize(60f)
        tvConfirm.layoutParams = confirmLayoutParams
        center.addView(tvConfirm)
    }

    fun setData(msg: String){
        // Replaces any previous message; the text scrolls when it exceeds the visible area.
        contentText.text = msg
    }

    fun setConfirmCallback(callback: ICommonCallback<Boolean>){
        confirmCallback = callback
    }

    companion object {
        /**
         * Passed with the group name to setGroupAndViewId in init to identify this page.
         */
        const val PAGE_ID = "fp_user_center_global_minors_confirm"
    }
}
