package com.milavia.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK language: the one set by init, else the device language. Codes are lower case with
 * '_' (e.g. "en", "ko", "zh_cn", "zh_tw").
 */
public final class FunLanguageUtils {

	public interface LangCallback {
		void onChange(String oldLang, String newLang);
	}

	private static final Map<String, LangCallback> sCallbacks = new LinkedHashMap<>();
	private static volatile String sLang;
	private static volatile Locale sLocale;
	private static volatile boolean sAppGlobal = true;

	private FunLanguageUtils() { }

	/**
	 * Sets the SDK language (e.g. "en", "zh-TW", "zh_cn") and notifies the callbacks when it
	 * changes. An empty language is ignored.
	 */
	public static void init(Context context, String lang) {
		if (TextUtils.isEmpty(lang)) return;
		String newLang = lang.trim().toLowerCase(Locale.ROOT).replace('-', '_');
		String oldLang = getLocaleLang();
		if (newLang.equals(sLang)) return;
		Locale locale = Locale.forLanguageTag(newLang.replace('_', '-'));
		if (TextUtils.isEmpty(locale.getLanguage())) locale = new Locale(newLang);
		sLocale = locale;
		sLang = newLang;
		FunLog.i("[FunLanguageUtils] lang {0} -> {1}", oldLang, newLang);
		if (newLang.equals(oldLang)) return;
		List<LangCallback> callbacks;
		synchronized (sCallbacks) {
			callbacks = new ArrayList<>(sCallbacks.values());
		}
		for (LangCallback cb : callbacks) cb.onChange(oldLang, newLang);
	}

	public static Locale getLocale() {
		Locale locale = sLocale;
		return locale != null ? locale : Locale.getDefault();
	}

	public static String getLocaleLang() {
		String lang = sLang;
		if (lang != null) return lang;
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage().toLowerCase(Locale.ROOT);
		if (!"zh".equals(language)) return language;
		String country = locale.getCountry();
		boolean hant = "Hant".equals(locale.getScript())
				|| "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
		return hant ? "zh_tw" : "zh_cn";
	}

	/**
	 * The same key replaces the callback registered before.
	 */
	public static void registerCallback(String key, LangCallback callback) {
		synchronized (sCallbacks) {
			sCallbacks.put(key, callback);
		}
	}

	public static boolean isAPPGlobal() {
		return sAppGlobal;
	}

	public static void setAPPGlobal(boolean global) {
		sAppGlobal = global;
	}
}
