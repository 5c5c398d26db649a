package com.obterex.sdk.account.bean;

import androidx.annotation.NonNull;

/**
 * Result of an account call: the server's (or the SDK's) code and message, with the parsed data.
 */
public class FPResult<T> {
    public int code;
    public String msg;
    public T data;

    public FPResult() {
    }

    public FPResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Generic so that {@code new FPResult<>(code, msg).setData(x)} yields an FPResult of x's type.
     */
    @SuppressWarnings("unchecked")
    public <R> FPResult<R> setData(R data) {
        FPResult<R> self = (FPResult<R>) this;
        self.data = data;
        return self;
    }

    @NonNull
    @Override
    public String toString() {
        return "FPResult{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
