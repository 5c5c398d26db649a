package com.milavia.sdk.base.utils;

/**
 * Array helpers.
 */
public final class ArrayUtils {

	public static final String[] EMPTY_STR_ARRAY = new String[0];

	private ArrayUtils() { }

	/** True for null or length 0. */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
