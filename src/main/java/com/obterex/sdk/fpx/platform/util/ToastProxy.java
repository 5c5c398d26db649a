package com.obterex.sdk.fpx.platform.util;

/**
 * Toasts of the platform module, shown by the implementation a plugin sets (the account plugin
 * sets its own); without one, nothing shows.
 */
public class ToastProxy {

    public interface IToast {
        void show(String message, boolean isLongShow);

        void show(long delayMillis, String message, boolean isLongShow);
    }

    private static IToast sToast;

    public static void setToastImpl(IToast impl) {
        sToast = impl;
    }

    public static void show(String message, boolean isLongShow) {
        if (sToast != null) sToast.show(message, isLongShow);
    }

    public static void show(long delayMillis, String message, boolean isLongShow) {
        if (sToast != null) sToast.show(delayMillis, message, isLongShow);
    }
}
