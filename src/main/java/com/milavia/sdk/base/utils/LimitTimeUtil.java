package com.milavia.sdk.base.utils;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * A throttle: per key, at most {@code maxCount} calls within {@code intervalMs}.
 */
public final class LimitTimeUtil {

	private static final Map<String, Deque<Long>> CALLS = new HashMap<>();

	private LimitTimeUtil() { }

	/**
	 * Records a call for the key if it is allowed.
	 *
	 * @return {@link Limit#isLegal()} false when the key already had {@code maxCount} calls in the
	 * last {@code intervalMs}
	 */
	public static synchronized Limit getLimitTime(String key, long intervalMs, int maxCount) {
		long now = SystemClock.elapsedRealtime();
		Deque<Long> calls = CALLS.get(key);
		if (calls == null) {
			calls = new ArrayDeque<>();
			CALLS.put(key, calls);
		}
		while (!calls.isEmpty() && now - calls.peekFirst() >= intervalMs) calls.pollFirst();
		boolean legal = calls.size() < maxCount;
		if (legal) calls.addLast(now);
		return new Limit(legal);
	}

	public static final class Limit {
		private final boolean mLegal;

		private Limit(boolean legal) {
			mLegal = legal;
		}

		public boolean isLegal() {
			return mLegal;
		}
	}
}
