/*
 * Generic hand-off of a single result value of type T.
 */
package com.obterex.sdk.push.listener;

public interface ResultCallback<T> {
    void onResult(T result);
}
