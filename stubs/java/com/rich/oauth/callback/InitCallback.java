package com.rich.oauth.callback;

/**
 * Stand-in for the RichAuth carrier one-tap login SDK's init callback (see RichAuth).
 */
public interface InitCallback {
    void onInitSuccess();

    void onInitFailure(String msg);
}
