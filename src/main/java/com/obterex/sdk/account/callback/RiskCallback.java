package com.obterex.sdk.account.callback;

/**
 * Told by the host's risk check (FPXDelegate.fpxVerify) that a guest may log in, with the
 * server's answer.
 */
public interface RiskCallback {
    void onLogin(int code, String msg);
}
