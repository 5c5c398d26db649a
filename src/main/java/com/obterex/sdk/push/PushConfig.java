package com.obterex.sdk.push;

public final class PushConfig {
    /** Request code of the POST_NOTIFICATIONS request (10001 is the settings screen's). */
    public static final int POST_NOTIFICATIONS = 10002;
    /** Drawable of the notification's small icon; the app icon when the app has none. */
    public static final String FPUSH_ICON = "fpush_notification_icon";
    /** Colour of the notification's accent; none when the app has none. */
    public static final String FPUSH_COLOR = "fpush_notification_color";
}
