/*
 * Receives a single flag saying whether notifications are enabled.
 */
package com.obterex.sdk.push.listener;

public interface NotificationPermissionListener {
    void onNotificationPermission(boolean enabled);
}
