/*
 * Sends push-notification tracking events to the log agent: both public methods pass only a
 * different type to one helper, which builds the event data and logs any throwable rather than
 * letting it reach the caller.
 */
package com.obterex.sdk.push.bi;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks shown and tapped notifications; tracking never breaks the push flow.
 */
public class BIManager {

    private static BIManager instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static BIManager getInstance() {
        if (instance == null) {
            instance = new BIManager();
        }
        return instance;
    }

    public void pushReceiver(String title) {
        trace("push_receiver", title);
    }

    public void pushReceiverClick(String title) {
        trace("push_receiver_click", title);
    }

    private void trace(String type, String title) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("type", type);
            data.put("datafrom", "sdk");
            data.put("title", title);
            FPXLogAgent.getInstance().traceEvent("fp_push", "core", data);
        } catch (Throwable throwable) {
            // The type string serves as the log tag.
            FunLog.e(type, throwable);
        }
    }
}
