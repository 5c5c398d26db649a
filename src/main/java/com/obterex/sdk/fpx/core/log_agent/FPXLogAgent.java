package com.obterex.sdk.fpx.core.log_agent;

import com.milavia.sdk.base.log.FunLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * FPX 打点: the core's entry to the BI events ("core"/"custom" events and the risk channel).
 * The BI library (com.obterex.sdk.bi) is not in the build yet, so the events are logged.
 * Null arguments are accepted and nothing is thrown.
 */
public class FPXLogAgent {

    private static final FPXLogAgent sInstance = new FPXLogAgent();

    public static FPXLogAgent getInstance() {
        return sInstance;
    }

    private FPXLogAgent() {
    }

    public void traceEvent(String event, String tag, Map<String, ?> params) {
        FunLog.d("FPXLogAgent.traceEvent > {0} [{1}]: {2}", event, tag, params);
    }

    public void traceEvent(String event, JSONObject data) {
        FunLog.d("FPXLogAgent.traceEvent > {0}: {1}", event, data);
    }

    public void traceRisk(String event, Map<String, ?> params) {
        FunLog.d("FPXLogAgent.traceRisk > {0}: {1}", event, params);
    }

    public void traceRisk(String event, JSONObject data) {
        FunLog.d("FPXLogAgent.traceRisk > {0}: {1}", event, data);
    }
}
