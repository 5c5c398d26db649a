/*
 * Receives a push device token as a plain string.
 */
package com.obterex.sdk.push.listener;

public interface PushDeviceTokenListener {
    void onReceiveDeviceToken(String token);
}
