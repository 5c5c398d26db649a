package com.rich.oauth.callback;

/**
 * Stand-in for the RichAuth carrier one-tap login SDK's token callback (see RichAuth).
 */
public interface TokenCallback {
    void onTokenSuccessResult(String token, String carrier);

    void onTokenFailureResult(String msg);
}
