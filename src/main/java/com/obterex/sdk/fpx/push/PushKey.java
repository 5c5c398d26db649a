/*
 * Key names and values for notification payload data: the source field with its remote or local
 * values, the title and the custom data.
 */
package com.obterex.sdk.fpx.push;

public class PushKey {

    public static final String K_NOTIFICATION_DATA_FROM = "fpush_from";
    public static final String K_NOTIFICATION_DATA_REMOTE = "remote";
    public static final String K_NOTIFICATION_DATA_LOCALE = "local";
    public static final String K_NOTIFICATION_DATA_TITLE = "fpush_title";
    public static final String K_NOTIFICATION_DATA_DATA = "custom_data";
}
