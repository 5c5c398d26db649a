package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.zip.ZipFile;

/**
 * Channel codes written into the APK by the packaging tools; "" when absent.
 */
public final class FunChannelReader {

	private static final String META_TT_CHANNEL = "TT_CHANNEL";

	private static String sSubChannelCode, sTTChannelCode;

	private FunChannelReader() { }

	/** The sub channel code, read from the comment of the installed APK. */
	public static synchronized String getSubChannelCode() {
		if (sSubChannelCode == null) {
			String comment = null;
			try (ZipFile zip = new ZipFile(FunSdk.getAppContext().getApplicationInfo().sourceDir)) {
				comment = zip.getComment();
			} catch (Throwable e) {
				FunLog.w("[FunChannelReader|getSubChannelCode] error", e);
			}
			sSubChannelCode = comment == null ? "" : comment.trim();
		}
		return sSubChannelCode;
	}

	/** The channel code of the TT (ByteDance) ad packaging, read from the application meta-data. */
	@SuppressWarnings("deprecation")
	public static synchronized String getTTChannelCode() {
		if (sTTChannelCode == null) {
			Object value = null;
			try {
				Context c = FunSdk.getAppContext();
				ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
				Bundle meta = ai.metaData;
				if (meta != null) value = meta.get(META_TT_CHANNEL);
			} catch (Throwable e) {
				FunLog.w("[FunChannelReader|getTTChannelCode] error", e);
			}
			sTTChannelCode = value == null ? "" : value.toString().trim();
		}
		return sTTChannelCode;
	}
}
