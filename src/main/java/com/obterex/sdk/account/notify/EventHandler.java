/*
 * Static facade over one private FunEventHandler that lets listeners subscribe to named events,
 * unsubscribe, and build events for dispatch. Every call goes through that single shared handler
 * instance.
 */
package com.obterex.sdk.account.notify;

import android.text.TextUtils;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.event_dispatch.FunEventHandler.FunEvent;
import com.milavia.sdk.base.event_dispatch.FunEventHandler.FunEventListener;

public final class EventHandler {
    private static final EventHandler Impl = new EventHandler();

    private final FunEventHandler mFunEventHandler;

    private EventHandler() {
        mFunEventHandler = new FunEventHandler();
    }

    @Deprecated
    public static void register(FunEventListener listener) {
        Impl.mFunEventHandler.register(listener);
    }

    /**
     * A null listener or a null name array registers nothing; blank names are skipped, so the
     * listener is bound only to non-empty names.
     */
    public static void register(FunEventListener listener, String... eventNames) {
        if (listener != null && eventNames != null) {
            for (String eventName : eventNames) {
                if (TextUtils.isEmpty(eventName)) {
                    continue;
                }
                Impl.mFunEventHandler.register(eventName, listener);
            }
        }
    }

    /**
     * When names are given, removes the listener from each non-empty one; when none are given,
     * removes it from the handler as a whole.
     */
    public static void unregister(FunEventListener listener, String... eventNames) {
        if (listener != null) {
            if (eventNames != null && eventNames.length > 0) {
                for (String eventName : eventNames) {
                    if (TextUtils.isEmpty(eventName)) {
                        continue;
                    }
                    Impl.mFunEventHandler.unregister(eventName, listener);
                }
            } else {
                Impl.mFunEventHandler.unregister(listener);
            }
        }
    }

    public static FunEvent buildEvent() {
        return Impl.mFunEventHandler.buildEvent();
    }
}
