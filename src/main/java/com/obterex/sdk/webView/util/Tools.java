package com.obterex.sdk.webView.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.h5.H5Util;

import java.util.Map;

/**
 * Helpers of the old web view.
 */
public final class Tools {

    private Tools() {
    }

    /**
     * The value under key, else def. A text value is read as the type of def where def is a
     * number (a colour may be written "#RRGGBB"), as a game's string parameters arrive.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValueInMap(Map<String, Object> map, String key, T def) {
        Object value = map == null ? null : map.get(key);
        if (value == null) return def;
        if (def instanceof Integer && value instanceof String) {
            String s = ((String) value).trim();
            try {
                return (T) Integer.valueOf(s.startsWith("#") ? Color.parseColor(s) : Integer.parseInt(s));
            } catch (IllegalArgumentException e) {
                return def;
            }
        }
        return (T) value;
    }

    public static void openBrowser(Context context, String url) {
        H5Util.openBrowser(context, url);
    }

    /** A button background: pressed, disabled (0: none) and normal states of drawable ids. */
    public static Drawable getClickDrawable(int normalRes, int pressedRes, int disabledRes) {
        Context ctx = FunSdk.getAppContext();
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, ctx.getDrawable(pressedRes));
        if (disabledRes != 0) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, ctx.getDrawable(disabledRes));
        }
        drawable.addState(new int[]{}, ctx.getDrawable(normalRes));
        return drawable;
    }

    /** The safe insets of the game window's display cutout, each side in px; empty without one. */
    public static Rect getMaxNotchWidth() {
        Rect rect = new Rect();
        Activity activity = FunSdk.getActivity();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return rect;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            rect.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
        return rect;
    }
}
