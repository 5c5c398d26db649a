/*
 * Resolves image URIs for the store dialog. The constructor fills defRes with bundled asset URIs
 * chosen by theme and orientation. When imgJson has entries, it also starts downloads whose
 * callbacks add each loaded URL to imgRes. prepare then picks imgRes only when it is complete and
 * the defaults otherwise, and the getters read that choice, returning null until prepare has run.
 * Colors and sizes come from the nested UIColor and UISize.
 */
package com.obterex.sdk.pay.fun_store.data

import android.graphics.Color
import android.text.TextUtils
import android.util.SizeF
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.utils.Eagle
import org.json.JSONObject

/**
 * theme fills the asset file suffix and selects the color set, isLandscape picks the hor or ver
 * asset variants, and isMJ swaps the logo asset.
 */
class UIRes(imgJson: JSONObject? = null, theme: Int = 0, isLandscape: Boolean, isMJ: Boolean = false) {
    private val defRes : Map<String, String>
    private val imgRes : MutableMap<String, String>?
    private var current : Map<String, String>? = null

    val uiColor : UIColor
    val uiSize : UISize

    init {
        val orientation = if (isLandscape) "hor" else "ver"
        val naFsLogo = if(isMJ) "android_asset://fun_store/mj_store_logo.png" else "android_asset://fun_store/fun_store_logo.png"
        val naSNo = "android_asset://fun_store/select_no_${theme}.png"
        val naSYes = "android_asset://fun_store/select_yes_${theme}.png"
        val naTipsBg = "android_asset://fun_store/dlg_tips_bg_${theme}.png"

        defRes = mutableMapOf(
            K_DLG_BG to "android_asset://fun_store/dlg_bg_${orientation}_${theme}.png",
            K_DLG_CLOSE to "android_asset://fun_store/dlg_close_${theme}.png",
            K_GIFT_ICON to "android_asset://fun_store/gift_icon.png",
            K_IAP_BOX to "android_asset://fun_store/iap_box_${orientation}_${theme}.png",
            K_FUN_STORE_BOX to "android_asset://fun_store/fun_store_box_${orientation}_${theme}.png",
            K_FUN_STORE_LOGO to naFsLogo,
            K_SELECT_NO to naSNo,
            K_SELECT_YES to naSYes,
            K_DLG_TIPS_BG to naTipsBg
        )

        uiColor = UIColor(theme)
        uiSize = UISize()

        // A null or empty imgJson leaves imgRes null, so prepare always uses the defaults.
        if (null == imgJson || imgJson.length() <= 0) {
            imgRes = null
        } else {
            // Seeded with the four keys that stay local unless replaced, so imgRes reaches the
            // nine entries of defRes only after all five required downloads succeed. The logo
            // download only overwrites a seeded key and never changes the count.
            imgRes = mutableMapOf(
                K_FUN_STORE_LOGO to naFsLogo,
                K_SELECT_NO to naSNo,
                K_SELECT_YES to naSYes,
                K_DLG_TIPS_BG to naTipsBg
            )
            FunLog.d("UIRes::<init> start download image...")
            download(K_DLG_BG, FunJson.optString(imgJson, "bg"))
            download(K_DLG_CLOSE, FunJson.optString(imgJson, "close"))
            download(K_GIFT_ICON, FunJson.optString(imgJson, "gift_icon"))
            download(K_IAP_BOX, FunJson.optString(imgJson, "store_box"))
            download(K_FUN_STORE_BOX, FunJson.optString(imgJson, "third_pay_box"))

            val fsLogo = FunJson.optString(imgJson, "store_logo")
            if (!TextUtils.isEmpty(fsLogo)) {
                download(K_FUN_STORE_LOGO, fsLogo)
            }
        }
    }

    fun prepare() {
        // The choice covers the whole set, never single keys: if the close image fails, imgRes
        // holds 8 of 9 entries and every getter falls back to the bundled assets. A later call
        // also sees downloads that have completed since.
        current = if (imgRes?.size == defRes.size) imgRes else defRes
    }

    fun bg() = current?.get(K_DLG_BG)
    fun close() = current?.get(K_DLG_CLOSE)
    fun giftIcon() = current?.get(K_GIFT_ICON)
    fun iapBox() = current?.get(K_IAP_BOX)
    fun funStoreBox() = current?.get(K_FUN_STORE_BOX)
    fun funStoreLogo() = current?.get(K_FUN_STORE_LOGO)
    fun selectNo() = current?.get(K_SELECT_NO)
    fun selectYes() = current?.get(K_SELECT_YES)

    fun dlgTipsBg() = current?.get(K_DLG_TIPS_BG)

    /**
     * A blank URL starts no download, so for the five required keys prepare keeps the defaults. On
     * success the remote URL, not the local file, is stored; a missing or empty file is reported
     * to Eagle instead.
     */
    private fun download(key: String, url: String?) {
        if (url.isNullOrBlank()) {
            return
        }

        ImgLoader.load(url)
            .asFile()
            .into { data, _ ->
                if(data?.exists() == true && data.isFile && data.length() > 0L) {
                    imgRes?.put(key, url)
                    FunLog.v("[funStore] >> UIRes::download > done, $key: $url")
                } else {
                    Eagle.downloadImageFail(key, url)
                }
            }
    }

    /**
     * Map keys shared by defRes, imgRes and the getters; they differ from the imgJson field names
     * read in the constructor.
     */
    companion object {
        const val K_DLG_BG = "bg"
        const val K_DLG_CLOSE = "close"
        const val K_GIFT_ICON = "giftIcon"
        const val K_IAP_BOX = "iapBox"
        const val K_FUN_STORE_BOX = "funStoreBox"
        const val K_FUN_STORE_LOGO = "funStoreLogo"
        const val K_SELECT_NO = "selectNo"
        const val K_SELECT_YES = "selectYes"
        const val K_DLG_TIPS_BG = "dlgTipsBg"
    }


    /**
     * Theme 0 gets one palette and any other theme value gets the other; the tips button colors
     * are the same for every theme.
     */
    class UIColor(theme: Int) {
        val normal : Int
        val funStoreTips : Int
        val funStoreContent : Int
        val dlgTipsMsg : Int
        val dlgTipsBtnBg : Int = Color.rgb(0xff, 0x5e, 0x0f)
        val dlgTipsBtnYesText : Int = Color.rgb(0xff, 0xff, 0xff)

        init {
            if(theme == 0) {
                normal = Color.rgb(0x67, 0x36, 0x00)
                funStoreTips = Color.argb(0x99, 0x96, 0x54, 0x0c)
                funStoreContent = Color.rgb(0xff, 0x5e, 0x0f)
                dlgTipsMsg = Color.rgb(0x67, 0x36, 0x00)
            } else {
                normal = Color.rgb(0xff, 0xff, 0xff)
                funStoreTips = Color.argb(0x99, 0xff, 0xff, 0xff)
                funStoreContent = Color.rgb(0xff, 0x5e, 0x0f)
                dlgTipsMsg = Color.rgb(0xff, 0xff, 0xff)
            }
        }
    }

    /**
     * Fixed layout dimensions, each with a landscape and a portrait value selected by isLandscape.
     */
    class UISize {

        val cardTextMargin = 20f

        fun dlgView(isLandscape: Boolean) =
            if (isLandscape) SizeF(1140f, 700f) else SizeF(980f, 1210f)
        fun iapCard(isLandscape: Boolean) =
            if (isLandscape) SizeF(520f, 394f) else SizeF(884f, 400f)
        fun funStoreCard(isLandscape: Boolean) =
            if (isLandscape) SizeF(520f, 394f) else SizeF(884f, 444f)

        fun closeSize(isLandscape: Boolean) = if(isLandscape) 54f else 60f
        fun closeMarginEnd(isLandscape: Boolean) = if(isLandscape) 40f else 48f
        fun closeMarginTop(isLandscape: Boolean) = if(isLandscape) 30f else 38f

        fun titleMarginStart(isLandscape: Boolean) = if(isLandscape) 40f else 48f
        fun titleMarginTop(isLandscape: Boolean) = if(isLandscape) 25f else 30f
    }
}
