/*
 * Single-method callback that receives one value of type T through replay.
 */
package com.obterex.sdk.account.callback;

public interface ReplayRunnable<T> {
    void replay(T t);
}
