package com.milavia.sdk.base.event_notify;

import com.milavia.sdk.base.log.FunLog;

import java.util.Map;

/**
 * 事件通知 (e.g. "traceRum" service monitoring). Nothing in the SDK receives these yet, so they
 * are only logged.
 */
public final class FunNotify {

	private FunNotify() { }

	public static void SendEvent(String name, Map<String, Object> data) {
		FunLog.d("[FunNotify] {0}: {1}", name, data);
	}
}
