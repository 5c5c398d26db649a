package com.obterex.sdk.fpx.core.msg_notify;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.event_dispatch.FunEventHandler.FunEvent;
import com.milavia.sdk.base.event_dispatch.FunEventHandler.FunEventListener;

/**
 * FPX 模块间事件 (e.g. "new_user", "platform_purchase", "privacy"): a static facade over one
 * shared FunEventHandler, as account.notify.EventHandler is for the account module.
 */
public final class FPXEventHandler {
    private static final FunEventHandler sHandler = new FunEventHandler();

    private FPXEventHandler() {
    }

    public static void register(FunEventListener listener) {
        sHandler.register(listener);
    }

    public static FunEvent buildEvent() {
        return sHandler.buildEvent();
    }
}
