/*
 * Looks up translated account texts from the fp_res/lang assets, returning the key itself when
 * either lookup yields null.
 */
package com.obterex.sdk.account.utils

import com.`milavia`.sdk.base.utils.LangAssetsStrFactory

class AccountLangUtil {

    companion object{
        private const val LANG_PATH = "fp_res/lang"

        /**
         * 文本获取
         *
         * @param key 文本key
         * @return 翻译文本
         */
        fun getString(key: String): String {
            return LangAssetsStrFactory.getLangAssetsRes(LANG_PATH)?.getString(key) ?: key
        }
    }
}
