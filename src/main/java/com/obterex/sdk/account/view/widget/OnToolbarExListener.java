package com.obterex.sdk.account.view.widget;

/**
 * 带返回按钮
 */
public interface OnToolbarExListener extends OnToolbarListener {
    /**
     * backed
     */
    void onToolbarBacked();
}
