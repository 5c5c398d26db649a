/*
 * Holds one push server answer: its numeric code, message text and typed data.
 */
package com.obterex.sdk.push.fcm;

/**
 * A push server answer: code 1 is success.
 */
public class PushResult<T> {
    public int code;
    public String msg;
    public T data;

    public PushResult() {
    }

    public PushResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        // msg is printed in quotes, and data through its own toString.
        return "PushResult{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
