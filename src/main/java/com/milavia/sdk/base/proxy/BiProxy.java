package com.milavia.sdk.base.proxy;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import org.json.JSONObject;

/**
 * Sends BI events from the base library to the BI sink set with {@code FunSdk.setBiInterface}.
 */
public final class BiProxy {

	private BiProxy() { }

	/** The tag is only logged: the sink takes the event name and the data. */
	public static void track2(String event, String tag, JSONObject data) {
		FunSdk.BiInterface bi = FunSdk.getBiInterface();
		if (bi == null) {
			FunLog.w("[BiProxy|track2] no BI interface, drop event: {0}, tag: {1}", event, tag);
			return;
		}
		FunLog.d("[BiProxy|track2] event: {0}, tag: {1}, data: {2}", event, tag, data);
		bi.onEvent(event, data == null ? "{}" : data.toString());
	}
}
