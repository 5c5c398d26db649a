package com.rich.oauth.callback;

/**
 * Stand-in for the RichAuth carrier one-tap login SDK's pre-login callback (see RichAuth).
 */
public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String msg);
}
