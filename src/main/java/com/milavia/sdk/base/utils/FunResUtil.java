package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.core.os.ConfigurationCompat;

import com.milavia.sdk.base.FunSdk;

import java.util.Locale;

/**
 * Resources by name, looked up with getIdentifier in the app's package. Strings follow the SDK
 * language (FunLanguageUtils.getLocale()).
 */
public final class FunResUtil {

	private static Locale sLocale;
	private static Resources sLocaleRes;

	private FunResUtil() { }

	public static int generateViewId() {
		return View.generateViewId();
	}

	/**
	 * @return the string resource of that name, or "" when there is none
	 */
	public static String getString(String name) {
		Resources res = localeResources();
		if (res == null) return "";
		int id = res.getIdentifier(name, "string", FunSdk.getAppContext().getPackageName());
		return id == 0 ? "" : res.getString(id);
	}

	/**
	 * @return the drawable resource id, or 0 when there is none
	 */
	public static int getDrawable(String name) {
		Context ctx = FunSdk.getAppContext();
		return ctx == null ? 0 : ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * @return the bool resource, false when there is none
	 */
	public static boolean getBool(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
		return id != 0 && context.getResources().getBoolean(id);
	}

	// the app's resources in the SDK language
	private static synchronized Resources localeResources() {
		Context ctx = FunSdk.getAppContext();
		if (ctx == null) return null;
		Locale locale = FunLanguageUtils.getLocale();
		Resources res = ctx.getResources();
		if (locale.equals(ConfigurationCompat.getLocales(res.getConfiguration()).get(0))) return res;
		if (!locale.equals(sLocale)) {
			Configuration config = new Configuration(res.getConfiguration());
			config.setLocale(locale);
			sLocaleRes = ctx.createConfigurationContext(config).getResources();
			sLocale = locale;
		}
		return sLocaleRes;
	}
}
