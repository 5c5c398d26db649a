package com.obterex.sdk.bi;

import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.bi.component.BaseComponent;
import com.obterex.sdk.bi.internal.db.CacheDBHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The BI log agent: events are built by BaseComponent and reported by BIReport. Events traced
 * before init are kept in the cache database and replayed by init.
 */
public class FunLogAgent {

    private static final FunLogAgent sInstance = new FunLogAgent();

    private volatile Config mConfig;
    private volatile boolean mInit;

    public static FunLogAgent getInstance() {
        return sInstance;
    }

    private FunLogAgent() {
    }

    /**
     * Sets the config, replays the cached events and sends what is stored. Again with a new
     * config, the new one counts.
     */
    public void init(Config config) {
        mConfig = config;
        mInit = true;
        BIReport.getInstance().exec(() -> {
            // reportCache replays the newest cached events and deletes them; again until none is
            // left, or the newest one stays (its delete failed).
            long lastId = -1;
            List<ReportCacheEvent> newest;
            while (!(newest = CacheDBHelper.getInstance().getLastEvent(1)).isEmpty() && newest.get(0).getId() != lastId) {
                lastId = newest.get(0).getId();
                BaseComponent.getInstance().reportCache();
            }
        });
        BIReport.getInstance().upload();
    }

    public boolean isInit() {
        return mInit;
    }

    public Config getConfig() {
        return mConfig;
    }

    /**
     * An event of the tag (e.g. "core", "custom"); params become its detail.
     */
    public void track(String event, String tag, Map<String, ?> params) {
        track(event, tag, params == null ? null : new JSONObject(params));
    }

    public void track(String event, String tag, JSONObject detail) {
        BaseComponent.getInstance().traceEvent(event, tag, detail, null);
    }

    public void trackRisk(String event, String tag, Map<String, ?> values) {
        BaseComponent.getInstance().traceEvent(event, tag, values == null ? null : new JSONObject(values), null);
    }

    /**
     * A risk ("eagle") event: details merge over the common risk fields; extra goes with it as
     * the user detail.
     */
    public void trackEagle(String event, JSONObject details, JSONObject extra) {
        BaseComponent.getInstance().traceEvent(event, "eagle", details, extra);
    }

    public void setUserInfo(String accountId, long createTsMs) {
        FPCacheManager.getInstance().setUserInfo(accountId, createTsMs);
    }

    /**
     * Where and as whom the events go: app id, channel, sub channel and package channel of the
     * app, and the upload URL.
     */
    public static class Config {
        private final String logAgentAppId;
        private final String channelId;
        private final String subChannelId;
        private final String pkgChannel;
        private final String reportUrl;

        public Config(String logAgentAppId, String channelId, String subChannelId, String pkgChannel, String reportUrl) {
            this.logAgentAppId = logAgentAppId;
            this.channelId = channelId;
            this.subChannelId = subChannelId;
            this.pkgChannel = pkgChannel;
            this.reportUrl = reportUrl;
        }

        public String getLogAgentAppId() {
            return logAgentAppId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getSubChannelId() {
            return subChannelId;
        }

        public String getPkgChannel() {
            return pkgChannel;
        }

        public String getReportUrl() {
            return reportUrl;
        }
    }
}
