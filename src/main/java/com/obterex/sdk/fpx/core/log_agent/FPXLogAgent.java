package com.obterex.sdk.fpx.core.log_agent;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;

import java.util.Map;

import org.json.JSONObject;

/**
 * FPX 打点: the core's entry to the BI events ("core"/"custom" events and the risk channel),
 * sent through the BI library's FunLogAgent. Null arguments are accepted and nothing is thrown.
 */
public class FPXLogAgent {

    /**
     * Appended to servers.bi.domain of the FPX config: where the events are uploaded.
     */
    private static final String API = "/api/bi";

    private static final FPXLogAgent sInstance = new FPXLogAgent();

    public static FPXLogAgent getInstance() {
        return sInstance;
    }

    private FPXLogAgent() {
    }

    /**
     * Initialises FunLogAgent from the FPX config (at FPX init); without servers.bi.domain the
     * events are kept, not uploaded.
     */
    public void init() {
        try {
            String domain = ConfigTools.INSTANCE.getHttpDomainUrl("bi");
            FunLogAgent.getInstance().init(new FunLogAgent.Config(
                    ConfigTools.INSTANCE.getFpxConfigByKeyToStr("app_id"),
                    ConfigTools.INSTANCE.getFpxConfigByKeyToStr("channel_id"),
                    ConfigTools.INSTANCE.getFpxConfigByKeyToStr("sub_channel_id"),
                    ConfigTools.INSTANCE.getFpxConfigByKeyToStr("package_id"),
                    domain.isEmpty() ? "" : domain + API));
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.init", e);
        }
    }

    public void traceEvent(String event, String tag, Map<String, ?> params) {
        FunLog.d("FPXLogAgent.traceEvent > {0} [{1}]: {2}", event, tag, params);
        try {
            FunLogAgent.getInstance().track(event, tag, params);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.traceEvent", e);
        }
    }

    public void traceEvent(String event, JSONObject data) {
        FunLog.d("FPXLogAgent.traceEvent > {0}: {1}", event, data);
        try {
            FunLogAgent.getInstance().track(event, "core", data);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.traceEvent", e);
        }
    }

    public void traceRisk(String event, Map<String, ?> params) {
        FunLog.d("FPXLogAgent.traceRisk > {0}: {1}", event, params);
        try {
            FunLogAgent.getInstance().trackRisk(event, "eagle", params);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.traceRisk", e);
        }
    }

    public void traceRisk(String event, JSONObject data) {
        FunLog.d("FPXLogAgent.traceRisk > {0}: {1}", event, data);
        try {
            FunLogAgent.getInstance().trackEagle(event, data, null);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.traceRisk", e);
        }
    }
}
