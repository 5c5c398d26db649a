package com.obterex.sdk.privacy.listener;

/**
 * One answer of the privacy library: the consent (Boolean) or the delete-account code (Integer).
 */
public interface FPCallback<T> {
    void onResult(T t);
}
