package com.obterex.sdk.fpx.core.utils;

import com.milavia.sdk.base.log.FunLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * 反射加载模块与插件. Wrappers and plugins keep their constructor private and offer a static
 * getInstance(), which is tried first.
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /**
     * @return true when the class can be loaded and is a superType
     */
    public static boolean checkClass(String className, Class<?> superType) {
        try {
            return superType.isAssignableFrom(Class.forName(className));
        } catch (Throwable e) {
            FunLog.w("ClassUtils.checkClass > {0} not found or not a {1}", className, superType.getSimpleName());
            return false;
        }
    }

    /**
     * The instance from a static getInstance(), else from the no-argument constructor; null on
     * failure.
     */
    public static <T> T getInstance(String className, Class<T> type) {
        try {
            Class<?> clazz = Class.forName(className);
            try {
                Method getInstance = clazz.getMethod("getInstance");
                if (Modifier.isStatic(getInstance.getModifiers())) {
                    Object instance = getInstance.invoke(null);
                    if (type.isInstance(instance)) return type.cast(instance);
                }
            } catch (NoSuchMethodException ignored) {
                // no singleton accessor: use the constructor
            }
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return type.cast(constructor.newInstance());
        } catch (Throwable e) {
            FunLog.w("ClassUtils.getInstance > {0} failed: {1}", className, String.valueOf(e));
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T classLoading(String className) {
        return (T) getInstance(className, Object.class);
    }

    /**
     * Calls target's public method of that name, with the params when it takes one Map, else
     * without arguments. Null when there is no target, no such method, or the call fails.
     */
    public static Object invoke(Object target, String module, String method, Map<String, Object> params) {
        if (target == null) {
            FunLog.w("ClassUtils.invoke > {0}.{1}: no module implementation", module, method);
            return null;
        }
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(method)) continue;
            Class<?>[] types = m.getParameterTypes();
            try {
                if (types.length == 1 && types[0].isAssignableFrom(Map.class)) {
                    return m.invoke(target, params);
                }
                if (types.length == 0) {
                    return m.invoke(target);
                }
            } catch (Throwable e) {
                FunLog.e("ClassUtils.invoke > {0}.{1} failed", module, method, e);
                return null;
            }
        }
        FunLog.w("ClassUtils.invoke > {0}.{1}: no such method", module, method);
        return null;
    }
}
