package com.obterex.fpsdk.notice.interfaces;

/**
 * The answer of a notice server request.
 */
public interface LoadCallback<T> {
    void onCallback(T data);
}
