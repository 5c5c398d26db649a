/*
 * Decides whether the device counts as being in the EU when AppsFlyer starts. A flag stored in
 * FPXData's addedData takes priority; otherwise the country code, taken from the SIM and then from
 * the locale, is checked against a fixed list.
 */
package com.obterex.sdk.fpx.appsflyer

import android.content.Context
import android.telephony.TelephonyManager

import com.`milavia`.sdk.base.log.FunLog
import com.obterex.sdk.fpx.core.data.FPXData

object Util {

    fun isEuropeanUnion(context: Context): Boolean {
        val euCountries = listOf(
            "BE", "EL", "GR", "LT", "PT", "BG", "ES",
            "LU", "RO", "CZ", "FR", "HU", "SI", "DK",
            "HR", "MT", "SK", "DE", "IT", "NL", "FI",
            "EE", "CY", "AT", "SE", "IE", "LV", "PL"
        )
        val addedData = FPXData.getInstance().addedData
        // For example, with addedData null and a SIM ISO of "fr", the code becomes "FR", which is
        // in the list, so the result is true. If addedData.isEuropeanUnion is false, the result is
        // false whatever the SIM says.
        return addedData?.isEuropeanUnion ?: (getCountryCode(context)?.uppercase() in euCountries)
    }

    private fun getCountryCode(context: Context): String? {
        var countryCode: String? = null

        try {
            // 获取系统的TelephonyManager
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            countryCode = telephonyManager?.simCountryIso
        } catch (e: Throwable) {
            FunLog.e("[fpxAdsAf] >> Util::getCountryCode > fail", e.message)
        }

        // 如果系统的国家代码为空，则通过 context 去设置获取
        if (countryCode.isNullOrEmpty()) {
            // This fallback also covers a lookup that threw. If the locale country is empty too,
            // "" is returned, and since it is not in the list the result is false.
            countryCode = context.resources.configuration.locale.country
        }

        return countryCode
    }
}
