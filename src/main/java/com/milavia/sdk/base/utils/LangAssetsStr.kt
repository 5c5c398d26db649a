/*
 * Serves localized strings from Properties files stored as assets under the folder given by path,
 * where each file name is a language code. init lists that folder, registers an empty Properties
 * per file and loads either the device language or the default. Other files are loaded lazily,
 * only when initLang first selects them. getString then reads the current language, and the map is
 * shared by every lookup.
 */
package com.`milavia`.sdk.base.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import java.io.InputStreamReader
import java.util.Locale
import java.util.Properties

/**
 * @Description: 多语言字符串
 */
class LangAssetsStr(private val path: String) {
    private val langMap = mutableMapOf<String, Properties>()
    /**
     * Language whose Properties answer lookups first; it is only ever set to a value that loadLang
     * or initLang resolved.
     */
    private var nowLang = LangAssetsStrFactory.DEF_LANG
    init {
        init()
    }

    fun initLang(activity: Activity?, gameLang: String) {
        if (TextUtils.isEmpty(gameLang)) {
            return
        }
        if (nowLang == gameLang) {
            return
        }
        // A folder listing that failed or was empty at construction is retried here.
        if (langMap.isEmpty()) {
            init()
        }
        var resLang = gameLang
        // With no asset for gameLang, the language in effect is kept: if nowLang is "en" and
        // already loaded, asking for "fr" leaves "en".
        if (langMap[gameLang] == null) {
            resLang = loadLang((activity ?: FunSdk.getActivity())!!, nowLang)
        } else if (langMap[gameLang]?.isEmpty() == true) {
            resLang = loadLang((activity ?: FunSdk.getActivity())!!, gameLang)
        }
        nowLang = resLang
    }

    fun getString(key: String): String {
        if (TextUtils.isEmpty(key)) {
            return ""
        }
        // Lookup order is the current language, then "def", then FunResUtil; a null or empty
        // result returns the key itself.
        var value = langMap[nowLang]?.getProperty(key)
        if (value == null) {
            value = langMap[LangAssetsStrFactory.DEF_LANG]?.getProperty(key)
        }
        if(value == null) {
            value = FunResUtil.getString(key)
        }
        return if (!TextUtils.isEmpty(value)) {
            value!!
        } else {
            key
        }
    }

    /**
     * 初始化
     */
    private fun init() {
        try {
            val activity = FunSdk.getActivity()
            val lfs = activity.assets.list(path)
            if (!lfs.isNullOrEmpty()) {
                lfs.forEach { lf ->
                    if(langMap[lf] == null) {
                        langMap[lf] = Properties()
                    }
                }
                val deviceLang =
                    LangAssetsStrFactory.getLocaleByLangCode(Locale.getDefault().language)
                // The device code is normalized first, so a device language of "zh" only matches
                // an asset named "zh_cn".
                nowLang = if (langMap.containsKey(deviceLang)) {
                    loadLang(activity, deviceLang)
                } else {
                    loadLang(activity, LangAssetsStrFactory.DEF_LANG)
                }
            }
        } catch (e: Throwable) {
            FunLog.e("LangAssetsRes init err", e)
        }
    }

    /**
     * 加载指定语言
     */
    private fun loadLang(context: Context, lang: String): String {
        // Returns the language that is actually usable: an unregistered language or a failed read
        // gives "def". An entry that is still empty after loading is read again on its next
        // selection.
        return try {
            if (langMap[lang] == null) {
                LangAssetsStrFactory.DEF_LANG
            } else if (langMap[lang]?.isEmpty() == false) {
                lang
            } else {
                // Reading through a UTF-8 reader avoids the ISO 8859-1 decoding that
                // Properties.load uses for a raw InputStream.
                InputStreamReader(
                    context.assets.open("$path/$lang"),
                    "UTF-8"
                ).use { reader ->
                    langMap[lang]!!.load(reader)
                }
                lang
            }
        } catch (e: Throwable) {
            FunLog.e("LangAssetsRes loadLang err", e)
            LangAssetsStrFactory.DEF_LANG
        }
    }
}
