/*
 * Receives an account call's result: code, message and typed data.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPResult;

public interface ApiCallback<T> {
    void onResult(FPResult<T> result);
}
