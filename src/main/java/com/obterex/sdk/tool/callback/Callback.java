package com.obterex.sdk.tool.callback;

/**
 * The outcome of a picture selection: the result (a file, or its path), or a failure with its
 * code (-1 failure, -2 cancelled, -3 permission denied).
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFail(int code, String msg);
}
