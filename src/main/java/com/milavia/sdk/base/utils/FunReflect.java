package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public final class FunReflect {

	private FunReflect() { }

	/**
	 * Calls a public static no-argument method by name, e.g. {@code getInstance}.
	 *
	 * @return the result (cast to the caller's type), null if the class or method is missing or the call fails
	 */
	@SuppressWarnings("unchecked")
	public static <T> T callStatic(String className, String methodName) {
		try {
			Method method = Class.forName(className).getMethod(methodName);
			return (T) method.invoke(null);
		} catch (Throwable e) {
			FunLog.w("[FunReflect|callStatic] {0}.{1} failed: {2}", className, methodName, e.toString());
			return null;
		}
	}
}
