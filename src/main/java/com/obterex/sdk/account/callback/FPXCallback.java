package com.obterex.sdk.account.callback;

/**
 * Held by CallbackManager for a host; no member is called.
 */
public interface FPXCallback {
}
