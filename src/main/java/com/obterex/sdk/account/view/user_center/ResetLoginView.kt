/*
 * Builds a modal reset-login screen: a dimmed full-screen layer, a centered white rounded window
 * holding a toolbar, a scrollable tips text with a radio group of login types, and a confirm
 * button below the scroll area. The constructor turns on RTL layout support, sets group and view
 * ids, then builds the whole tree once in initView. llWindow and mLoginTypeGroupView are filled
 * during that build and read later by the accessors and the button callback. User actions reach
 * the outside only through the Listener: toolbar close and confirm, which passes the radio group's
 * current selection.
 */
package com.obterex.sdk.account.view.user_center

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.utils.FunSizeAdapter
import com.`milavia`.sdk.base.widget.fun_view.FunViewGroup
import com.obterex.sdk.account.bean.FPUser
import com.obterex.sdk.account.view.widget.ButtonView
import com.obterex.sdk.account.view.widget.FPRadioGroup
import com.obterex.sdk.account.view.widget.OnToolbarListener
import com.obterex.sdk.account.view.widget.ToolbarView

class ResetLoginView : FunViewGroup<ResetLoginView> {

    interface Listener : OnToolbarListener {
        /**
         * Receives the radio group's selectButtonData as it is at click time, which is typed
         * nullable.
         */
        fun onSelectedItem(info: FPUser.BindInfo?)
    }

    /**
     * Stays null until createMainWindow runs inside initView; mainWindow() exposes it to callers.
     */
    private var llWindow: LinearLayout? = null
    private var mLoginTypeGroupView: FPRadioGroup? = null;
    private var listener: Listener? = null

    /**
     * Callbacks read listener with ?. when they fire, so it can be set after construction; events
     * before then are dropped.
     */
    fun setListener(l: Listener) {
        this.listener = l
    }

    val loginTypeGroupView: FPRadioGroup?
        get() = mLoginTypeGroupView

    fun mainWindow(): ViewGroup? {
        return llWindow
    }

    constructor(context: Context) : super(context) {
        setSupportLayoutRtl(true)
        setGroupAndViewId("fp-user-center", this::class.simpleName)
        initView()
    }

    private fun initView() {
        // Landscape uses a 1332 by 750 design canvas and portrait uses 750 by 1332, so the two
        // sides simply swap.
        val wPx = if (isLandscape) 1332 else 750
        val hPx = if (isLandscape) 750 else 1332
        setAxureSize(wPx, hPx)

        // 1. 蒙层
        val flLayer = RelativeLayout(context)
        val flLayerParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
             ViewGroup.LayoutParams.MATCH_PARENT)
        // ARGB black with alpha 0x40, about 25 percent, dimming whatever lies behind.
        flLayer.setBackgroundColor(Color.parseColor("#40000000"))
        flLayer.setLayoutParams(flLayerParams)
        addView(flLayer)

        // 2. 窗口
        llWindow = createMainWindow()

        // 3. toolbar
        var title = FunResUtil.getString("fp_account_uc__reset_login")
        var toolbarView = ToolbarView(context, title, this.sizeAdapter, false)
        toolbarView.setId(FunResUtil.generateViewId())
        toolbarView.setOnClosedListener { view ->
            listener?.onToolbarClosed()
        }
        // The !! holds because createMainWindow assigned llWindow just above.
        llWindow!!.addView(toolbarView)

        // 4. 滚动视图
        val windowSV = ScrollView(context).also {
            it.id = FunResUtil.generateViewId()
            it.isVerticalFadingEdgeEnabled = false
            it.overScrollMode = View.OVER_SCROLL_NEVER
            it.isFillViewport = false
            it.layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -2)
            llWindow!!.addView(it)
        }

        // 4.1 滚动主视图 LinearLayout
        val scrollLL = LinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
            it.layoutParams =
                ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -2)
            windowSV.addView(it)
        }

        // 4.2 提示信息
        val msgTV = createMessageView().also {
            it.text = FunResUtil.getString("fp_account_uc__reset_login_tips") + "\n\n" + FunResUtil.getString("fp_account_uc__please_select_reset_login_type")
            scrollLL.addView(it)
        }

        // 4.3 选择列表
        val radioGroupView = FPRadioGroup(context, sizeAdapter).also {
            mLoginTypeGroupView = it
            scrollLL.addView(it.view)
        }

        // 6. 底部按钮
        val bottomButtonView = ButtonView(context, this.sizeAdapter).also {
            it.setId(FunResUtil.generateViewId())
            it.setText(FunResUtil.getString("fp_account_ui__confirm"))
            // -0x1 is 0xFFFFFFFF as an int, opaque white.
            it.setTextColor(-0x1)
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                realSize(80f))
            lp.setMargins(0, realSize(30f), 0, realSize(30f))
            it.setLayoutParams(lp)
            it.setOnButtonClickListener {
                // The selection is read on each click, not at build time; mLoginTypeGroupView was
                // assigned earlier in initView, so the !! holds.
                listener?.onSelectedItem(mLoginTypeGroupView!!.selectButtonData)
            }
            llWindow!!.addView(it)
        }
    }

    private fun createMainWindow(): LinearLayout {
        // Separate adapter on a fixed 1332 by 750 size, used only for the corner radius and
        // stroke, so those two ignore orientation.
        val udAdapter = FunSizeAdapter.obtain(1332, 750)

        // 窗口容器
        val vw = LinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
            it.setPadding(realSize(40f), 0, realSize(40f), 0)
            val lp = RelativeLayout.LayoutParams(realSize(710f),
                ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
            it.layoutParams = lp
            val gd = GradientDrawable()
            gd.setColor(-0x1)
            gd.shape = GradientDrawable.RECTANGLE
            gd.cornerRadius = udAdapter.realSizeF(30f)
            // The stroke is the same white as the fill, so it thickens the edge without showing a
            // border colour.
            gd.setStroke(udAdapter.realSize(30f), -0x1)
            it.background = gd
             // Added after the dim layer, so the window draws above it and is centered by
             // CENTER_IN_PARENT.
             addView(it)
        }
        return vw
    }

    // 中间的说明信息
    private fun createMessageView(): TextView {
        val tv = TextView(context)
        tv.setTextColor(Color.parseColor("#303030"))
        val space = realSize(15f)
        tv.setPadding(space, 0, space, space)
        // TextView.textSize takes sp, so the scaled value is then scaled again by the user's font
        // setting.
        tv.textSize = realSizeF(10f)
        val tvLP = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        tv.layoutParams = tvLP

        return tv

    }
}
