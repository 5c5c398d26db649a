/*
 * Forwards each onResult call unchanged to the ApiCallback given at construction, while subclasses
 * must still implement replay, which takes a JSONObject.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPResult;

import org.json.JSONObject;

public abstract class ReplayApiCallback<T> implements ApiCallback<T>, ReplayRunnable<JSONObject> {

    private final ApiCallback<T> callback;

    public ReplayApiCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(FPResult<T> result) {
        callback.onResult(result);
    }
}
