/*
 * Names of account events used with EventHandler registration; each constant's value equals its
 * own name.
 */
package com.obterex.sdk.account.notify;

public class EventConstant {
    /**
     * 绑定功能登录成功了
     */
    public static final String EVENT_BIND_ACTION_SUCCESS = "EVENT_BIND_ACTION_SUCCESS";
    public static final String EVENT_CHECKBOX_STATUS_CHANGE = "EVENT_CHECKBOX_STATUS_CHANGE";
    public static final String EVENT_ADULT_STATUS_CHANGE = "EVENT_ADULT_STATUS_CHANGE";
}
