package com.milavia.sdk.base.utils;

/**
 * String helpers.
 */
public final class FunStrUtil {

	private FunStrUtil() { }

	/** {@link String#format(String, Object...)} ({@code %s}, {@code %d}...). */
	public static String format(String pattern, Object... args) {
		return String.format(pattern, args);
	}

	/** Length, 0 for null. */
	public static int length(CharSequence s) {
		return s == null ? 0 : s.length();
	}
}
