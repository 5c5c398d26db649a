/*
 * Notified through onClick when the delete-account action is tapped.
 */
package com.obterex.sdk.account.callback;

public interface FPAccountDeleteCallback {
    void onClick();
}
