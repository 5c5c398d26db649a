/*
 * Builds a full-screen, dimmed modal popup that asks the user to pay for one PayInfo purchase
 * either through the store or through Google Play. Construction prepares the UI resources, picks a
 * portrait or landscape size adapter and then calls startLayout. startLayout adds a background
 * window first and anchors every later child to that window's id. The three exits share one
 * pattern: the store card, the Play card and the close button each close the popup, send a result
 * code (2, 1 or 0) through backOpenFunStoreRet and record it with Eagle.payType. Only the two
 * cards also send a "select_payment_method" BI event.
 */
package com.obterex.sdk.pay.fun_store.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.utils.FunSizeAdapter
import com.`milavia`.sdk.base.utils.FunTvUtil
import com.`milavia`.sdk.base.utils.FunViewManager
import com.`milavia`.sdk.base.widget.fun_view.FunViewGroup
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.SdkInfo
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.Eagle

import org.json.JSONObject

/**
 * Every builder reads FunStore.get().config with !!, so a config must exist before construction or
 * it throws.
 */
internal class FunStoreView(context: Context, val payInfo: PayInfo) : FunViewGroup<FunStoreView>(context) {

    // declared before init so the views assigned during layout are not reset afterwards
    internal var mainWindow: View? = null
    private var dontTipsView: DontTipView? = null

    init {
        // Forcing LTR keeps start/end rules, and the title's LTR text direction, laid out the same
        // way in right-to-left locales.
        layoutDirection = View.LAYOUT_DIRECTION_LTR

        // Runs before adapterScreenOrientation, whose layout reads uiRes sizes, colours and
        // images.
        FunStore.get().config!!.uiRes.prepare()

        isCancelable = false
        setGroupAndViewId(SdkInfo.name(), this::class.simpleName)
        // An alpha of 125 out of 255 gives a roughly half-opaque black layer that dims whatever is
        // behind the popup.
        setBackgroundColor(Color.argb(125, 0, 0, 0))

        adapterScreenOrientation()
    }

    /**
     * The two branches differ only in the base size: 2436x1125 for landscape, or the same pair
     * swapped for portrait. sizeAdapter is set before startLayout runs any of the
     * realSize/realSizeF calls.
     */
    private fun adapterScreenOrientation() {
        if (isLandscape) {
            sizeAdapter = FunSizeAdapter.obtain(2436, 1125)
            startLayout()
        } else {
            sizeAdapter = FunSizeAdapter.obtain(1125, 2436)
            startLayout()
        }
    }

    /**
     * mainWindow must be created and added first, because every later child anchors to
     * mainWindow!!.id and would throw if it were still null. Children are added in drawing order,
     * so the gift icon ends up on top.
     */
    private fun startLayout() {
        mainWindow = mainWindowView()
        addView(mainWindow)
        addView(windowTitleView())
        addView(windowCloseView())

        // FunStore
        val funStoreCard = funStoreCardView()
        addView(funStoreCard)
        // The listener dereferences dontTipsView with !!. This works because dontTipsView is
        // assigned later in startLayout, before any click can arrive. When the checkbox is ticked,
        // defPayType remembers 2 (store).
        funStoreCard.setOnClickListener {
            dontTipsView!!.run {
                if (dontTipsChecked()) {
                    FunStore.get().defPayType = 2
                }
                closeCurrentView()
                // If config or its openType is null, the open type falls back to "external".
                FunStore.get().backOpenFunStoreRet(2, FunStore.get().config?.openType ?: "external", payInfo.productId)
                Eagle.payType(payInfo, 2, dontTipsChecked())
            }
            // This event is sent after the popup has closed and the result has been delivered.
            // no_reminder re-reads the checkbox and is 1 when it is ticked, otherwise 0.
            FunStore.get().biReport("select_payment_method", JSONObject().apply {
                put("pay_method", "obterex_store")
                put("iap_product", payInfo.productId)
                put("order_id", payInfo.orderId)
                put("base_price", payInfo.iapPrice)
                put("base_price_1", payInfo.funStorePrice)
                put("no_reminder", if (dontTipsView!!.dontTipsChecked()) 1 else 0)
            })
        }

        // Google Play
        val iapView = iapCardView()
        addView(iapView)
        iapView.setOnClickListener {
            dontTipsView!!.run {
                if (dontTipsChecked()) {
                    FunStore.get().defPayType = 1
                }

                closeCurrentView()

                // The Play path mirrors the store path, with code 1, defPayType 1 and an empty
                // open type.
                FunStore.get().backOpenFunStoreRet(1, "", payInfo.productId)
                Eagle.payType(payInfo, 1, dontTipsChecked())
            }
            FunStore.get().biReport("select_payment_method", JSONObject().apply {
                put("pay_method", "google")
                put("iap_product", payInfo.productId)
                put("order_id", payInfo.orderId)
                put("base_price", payInfo.iapPrice)
                put("base_price_1", payInfo.funStorePrice)
                put("no_reminder", if (dontTipsView!!.dontTipsChecked()) 1 else 0)
            })
        }

        // tips
        addView(windowTipsView())

        // don't show again tips & button
        dontTipsView = dontTipsView()
        addView(dontTipsView)

        // gift
        addView(giftView())
    }

    // main window
    private fun mainWindowView(): View {
        // The window takes the uiSize dialog size for the current orientation and is centred in
        // the parent. Its generated id is what every sibling aligns to.
        val config = FunStore.get().config!!

        val sizeF = config.uiRes.uiSize.run {
            dlgView(isLandscape)
        }

        return View(context).apply {
            id = FunResUtil.generateViewId()

            val rl = RelativeLayout.LayoutParams(realSize(sizeF.width), realSize(sizeF.height))
            rl.addRule(RelativeLayout.CENTER_IN_PARENT)
            layoutParams = rl

            ImgLoader.load(config.uiRes.bg())
                    .asDrawable()
                    .into(this)
        }
    }

    // title of main window
    private fun windowTitleView(): View {
        val config = FunStore.get().config!!

        val windowSize = config.uiRes.uiSize.run {
            dlgView(isLandscape)
        }

        val closeSize = config.uiRes.uiSize.run {
            closeSize(isLandscape)
        }
        val closeMarginEnd = config.uiRes.uiSize.run {
            closeMarginEnd(isLandscape)
        }
        val titleMarginStart = config.uiRes.uiSize.run {
            titleMarginStart(isLandscape)
        }

        // The title gets the window width minus the close button, its end margin and 1.5 times the
        // title start margin. For example, 1000 - 80 - 40 - 60*1.5 = 790 design units, which are
        // then passed through realSizeF.
        val width = realSizeF(windowSize.width - closeSize - closeMarginEnd - titleMarginStart * 1.5f)
        val text = FunResUtil.getString("fs__select_pay_type")

        return TextView(context).apply {
            id = FunResUtil.generateViewId()
            setSingleLine()

            textDirection = View.TEXT_DIRECTION_LTR
            gravity = Gravity.NO_GRAVITY

            setTextColor(config.uiRes.uiColor.normal)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(56f))
            this.text = text

            val rl = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rl.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)
            rl.addRule(RelativeLayout.ALIGN_START, mainWindow!!.id)
            rl.topMargin = realSize(config.uiRes.uiSize.titleMarginTop(isLandscape))
            rl.marginStart = realSize(titleMarginStart)
            layoutParams = rl

            // The computed width is passed as both bounds for this single-line title.
            FunTvUtil.autoFitText(this, text, width, width)
        }
    }

    // close main window
    private fun windowCloseView(): View {
        val config = FunStore.get().config!!
        val close = realSize(config.uiRes.uiSize.run {
            closeSize(isLandscape)
        })

        // The close button is a square of closeSize on each side. It is pinned to the window's
        // top-end corner, inset by the close margins.
        return ImageView(context).apply {
            id = FunResUtil.generateViewId()
            scaleType = ImageView.ScaleType.FIT_CENTER

            val r = RelativeLayout.LayoutParams(close, close)
            r.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)
            r.addRule(RelativeLayout.ALIGN_END, mainWindow!!.id)
            r.topMargin = realSize(config.uiRes.uiSize.closeMarginTop(isLandscape))
            r.marginEnd = realSize(config.uiRes.uiSize.closeMarginEnd(isLandscape))
            layoutParams = r

            // Closing returns code 0 with an empty open type. It leaves defPayType unchanged and
            // sends no BI event, yet it still gives Eagle the checkbox state.
            setOnClickListener {
                closeCurrentView()

                FunStore.get().backOpenFunStoreRet(0, "", payInfo.productId)

                Eagle.run {
                    payType(payInfo, 0, dontTipsView!!.dontTipsChecked())
                }
            }

            ImgLoader.load(config.uiRes.close())
                    .asBitmap()
                    .into(this)
        }
    }

    // FunStore Card
    private fun funStoreCardView(): View {
        val config = FunStore.get().config!!

        val size = config.uiRes.uiSize.run {
            funStoreCard(isLandscape)
        }

        val width = realSize(size.width)
        val height = realSize(size.height)

        return FunStoreCardView(context, this).apply {
            val rl = RelativeLayout.LayoutParams(width, height)
            rl.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)

            // In landscape the store card sits at the window's right and the Play card at its
            // left, both 140 down, so they appear side by side. In portrait both are centred, with
            // the store card at 148 and the Play card at 616 below it.
            if (isLandscape) {
                rl.addRule(RelativeLayout.ALIGN_RIGHT, mainWindow!!.id)
                rl.rightMargin = realSize(40f)
                rl.topMargin = realSize(140f)
            } else {
                rl.addRule(RelativeLayout.CENTER_HORIZONTAL)
                rl.topMargin = realSize(148f)
            }

            layoutParams = rl
        }
    }

    // IAP Card
    private fun iapCardView(): View {
        val config = FunStore.get().config!!

        val size = config.uiRes.uiSize.run {
            iapCard(isLandscape)
        }

        val width = realSize(size.width)
        val height = realSize(size.height)

        return IapCardView(context, this).apply {
            val rl = RelativeLayout.LayoutParams(width, height)
            rl.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)

            if (isLandscape) {
                rl.addRule(RelativeLayout.ALIGN_LEFT, mainWindow!!.id)
                rl.leftMargin = realSize(40f)
                rl.topMargin = realSize(140f)
            } else {
                rl.addRule(RelativeLayout.CENTER_HORIZONTAL)
                rl.leftMargin = realSize(48f)
                rl.topMargin = realSize(616f)
            }

            layoutParams = rl
        }
    }

    // tips
    private fun windowTipsView(): View {
        val config = FunStore.get().config!!
        // The side margins keep the tips text inside the window: 40 design units in landscape, 50
        // in portrait.
        val margin = if (isLandscape) {
            realSize(40f)
        } else {
            realSize(50f)
        }

        return TextView(context).apply {
            id = FunResUtil.generateViewId()
            maxLines = 3
            gravity = Gravity.CENTER
            setTextColor(config.uiRes.uiColor.funStoreTips)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24f))
            text = config.popupMsg

            // The tips box is a fixed 140 units tall and spans the window width minus the margins.
            // It sits 45 (landscape) or 70 (portrait) above the window bottom and shows
            // config.popupMsg in up to three lines.
            val rl = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(140f))
            rl.addRule(RelativeLayout.ALIGN_BOTTOM, mainWindow!!.id)
            rl.addRule(RelativeLayout.ALIGN_LEFT, mainWindow!!.id)
            rl.addRule(RelativeLayout.ALIGN_RIGHT, mainWindow!!.id)
            rl.setMargins(margin, 0, margin, if (isLandscape) realSize(45f) else realSize(70f))
            layoutParams = rl
        }
    }

    // don't show again tips & button
    private fun dontTipsView(): DontTipView {
        return DontTipView(context, this).apply {
            val rl = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rl.addRule(RelativeLayout.ALIGN_BOTTOM, mainWindow!!.id)
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL)
            // The control sits 20 or 30 units above the window bottom, which is lower than the
            // tips text's 45 or 70.
            rl.bottomMargin = if (isLandscape) realSize(20f) else realSize(30f)
            layoutParams = rl
        }
    }

    // gift
    private fun giftView(): View {
        // No id is generated for the gift icon because no other view anchors to it. It shares the
        // window's top-end corner with the close button but starts lower, at 96 or 120.
        val config = FunStore.get().config!!

        val size = if (isLandscape) realSize(128f) else realSize(160f)
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER

            val rl = RelativeLayout.LayoutParams(size, size)
            rl.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)
            rl.addRule(RelativeLayout.ALIGN_END, mainWindow!!.id)
            rl.topMargin = if (isLandscape) realSize(96f) else realSize(120f)
            layoutParams = rl

            ImgLoader.load(config.uiRes.giftIcon())
                    .asBitmap()
                    .into(this)
        }
    }

    /**
     * The popup-shown event carries the same product, order and price fields as the selection
     * events, without pay_method and no_reminder.
     */
    override fun onAttached() {
        val data = JSONObject()
        data.run {
            put("iap_product", payInfo.productId)
            put("order_id", payInfo.orderId)
            put("base_price", payInfo.iapPrice)
            put("base_price_1", payInfo.funStorePrice)
        }

        FunStore.get().biReport("show_payment_popup", data)

        Eagle.run {
            showView(payInfo)
        }
    }

    companion object {
        /**
         * The view is constructed, which runs the whole layout, and is then handed to
         * FunViewManager. The instance is returned to the caller.
         */
        fun show(context: Context, payInfo: PayInfo): FunStoreView {
            val v = FunStoreView(context, payInfo)
            FunViewManager.showView(v)
            return v
        }
    }
}
