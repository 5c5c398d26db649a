/*
 * Lets a social provider report availability and show tips when unavailable.
 */
package com.obterex.sdk.account.social;

public interface IsSocialAvailable {
    /**
     * @return 社媒是否可用
     */
    boolean isAvailable();

    /**
     * 不可用弹出提示
     */
    void showTips();
}
