/*
 * A generic result holder with a code, a message and typed data. setData returns the same object
 * so the calls can be chained.
 */
package com.obterex.sdk.fpx.core.http;

/**
 * 接口结果 (code, msg, data)
 */
public class FunResult<T> {
    public int code;
    public String msg;
    public T data;

    public FunResult() {
    }

    public FunResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public FunResult<T> setData(T data) {
        this.data = data;
        return this;
    }
}
