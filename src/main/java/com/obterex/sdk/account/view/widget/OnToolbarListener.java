package com.obterex.sdk.account.view.widget;

public interface OnToolbarListener {
    /**
     * The toolbar's close button was tapped.
     */
    void onToolbarClosed();
}
