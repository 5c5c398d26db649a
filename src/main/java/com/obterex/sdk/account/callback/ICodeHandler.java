package com.obterex.sdk.account.callback;

import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.impl.ConstantInternal;

/**
 * Implemented by each verification code flow; the caller supplies the hosting view.
 */
public interface ICodeHandler {
    /**
     * 开启验证码功能
     *
     * @param context  FunViewGroup
     * @param loginType 登录类型
     * @param eventId 事件id
     */
    void doWork(FunViewGroup<?> context, ConstantInternal.LoginType loginType, String eventId);
}
