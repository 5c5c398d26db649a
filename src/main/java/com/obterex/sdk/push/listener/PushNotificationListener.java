/*
 * Two events for a notification, when it arrives and when it is tapped, each with its callback
 * data.
 */
package com.obterex.sdk.push.listener;

import com.obterex.sdk.push.data.FPNotificationCallbackData;

public interface PushNotificationListener {
    void onNotificationReceiver(FPNotificationCallbackData data);

    void onClickNotification(FPNotificationCallbackData data);
}
