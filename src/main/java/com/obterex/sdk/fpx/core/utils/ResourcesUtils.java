/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, with one
 * method per resource type.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;

/**
 * Resource ids by name; 0 when absent.
 */
public final class ResourcesUtils {

    private ResourcesUtils() {
    }

    public static int getId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return identifier(context, name, "layout");
    }

    public static int getStyle(Context context, String name) {
        return identifier(context, name, "style");
    }

    private static int identifier(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, so callers must check for 0 before they
        // use the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
