/*
 * Caches one LangAssetsStr per asset path, creating it on first request and returning the same
 * instance afterwards. It also remembers the last chosen language, so new instances start in that
 * language and existing ones switch when initLang changes it. Every language code goes through
 * getLocaleByLangCode before use.
 */
package com.`milavia`.sdk.base.utils

import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import java.util.Locale

/**
 * @Description: 多语言字符串文件工厂,统一管理，延迟加载
 */
class LangAssetsStrFactory {
    companion object {
        private val resMap: MutableMap<String, LangAssetsStr?> = mutableMapOf()
        const val DEF_LANG = "def"
        private var lastLang: String? = null
        @JvmStatic
        @Synchronized
        fun getLangAssetsRes(path: String): LangAssetsStr? {
            if (TextUtils.isEmpty(path)) {
                return null
            }
            if (resMap.containsKey(path)) {
                return resMap[path]
            }
            resMap[path] = LangAssetsStr(path)
            // The locale language is only computed if no language has been set yet, either by
            // initLang or by an earlier request.
            if(lastLang == null) { //未设置语言时使用本地语言
                lastLang = getLocaleByLangCode(FunLanguageUtils.getLocaleLang())
            }
            resMap[path]?.initLang(FunSdk.getActivity(), lastLang!!)
            return resMap[path]
        }

        /**
         * Lowercases and turns hyphens into underscores before matching, so "zh-TW" becomes
         * "zh_tw" and "ID" becomes "in". An unmatched code is returned as given, so "EN" stays
         * "EN". Null or empty input returns the raw device language.
         */
        fun getLocaleByLangCode(lang: String?):String {
            return if(lang == null || TextUtils.isEmpty(lang)) {
                Locale.getDefault().language
            } else {
                when(lang.lowercase().replace("-","_")) {
                    "id" -> "in"
                    "ms", "my" -> "ms"
                    "zh", "zh_cn" -> "zh_cn"
                    "zh_tw","zh_hant", "zh_hans" -> "zh_tw"
                    else -> lang
                }
            }
        }

        /**
         * lastLang is updated before the loop so that paths requested later also start in this
         * language. A failure in one instance is logged and the others still switch.
         */
        @JvmStatic
        fun initLang(language: String) {
            lastLang = getLocaleByLangCode(language)
            FunLog.i("LangAssetsStrFactory initLang " + lastLang)
            resMap.forEach { entry ->
                try {
                    entry.value?.initLang(FunSdk.getActivity(), lastLang!!)
                } catch (e: Exception) {
                    FunLog.e("LangAssetsStrFactory initLang err", e)
                }
            }
        }
    }
}
