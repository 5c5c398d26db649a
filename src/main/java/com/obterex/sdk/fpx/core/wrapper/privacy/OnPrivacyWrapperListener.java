/*
 * A single callback that carries the privacy step's boolean isAgree result.
 */
package com.obterex.sdk.fpx.core.wrapper.privacy;

public interface OnPrivacyWrapperListener {
    void onNext(boolean isAgree);
}
