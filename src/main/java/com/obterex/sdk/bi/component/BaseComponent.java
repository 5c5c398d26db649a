/*
 * Builds analytics event payloads as JSON and hands them to BIReport. traceEvent is the main path.
 * Before FunLogAgent reports itself initialised, it stores the raw parts as a ReportCacheEvent
 * through BIReport.preEvent. After that, it builds a payload whose shape depends on the tag
 * ("rum", "eagle" or anything else) and passes a ReportEvent to BIReport.report. reportCache later
 * replays stored events through the same traceEvent path and then deletes them. The other trace
 * methods and basicForGame build simpler objects directly, and the only mutable state is the sub
 * channel code that the property builders share.
 */
package com.obterex.sdk.bi.component;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.DLog;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunChannelReader;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.bi.internal.db.CacheDBHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseComponent {
    /**
     * Cache for getSubChannelCode. It stays null until that method first runs while a FunLogAgent
     * config exists, and after that the same string is returned for the life of the singleton.
     */
    private String subChannelCode;
    private String appsFlyers_id;

    /**
     * Returns the one shared instance held by InstanceImpl, so every caller reads and fills the
     * same subChannelCode cache.
     */
    public static BaseComponent getInstance() {
        return InstanceImpl.M_INSTANCE;
    }

    @Deprecated
    public void traceEvent(final String eventName, final String tag, final Map<String, Object> details, final Map<String, Object> properties) {
        // A null map stays null and a non-null one is copied into a JSONObject. The call resolves
        // to the four-argument JSONObject overload, so details becomes the event detail and
        // properties becomes the user detail, with immediately false and an empty rom info.
        traceEvent(eventName, tag, (details != null) ? new JSONObject(details) : null, (properties != null) ? new JSONObject(properties) : null);
    }

    @Deprecated
    public void traceEvent(final String eid, final String type, final Map<String, Object> data, final Map<String, Object> tmpEventDetail, Map<String, Object> tmpRomInfo) {
        // Same as the overload below with immediately forced to false; the three maps go through
        // the Map-to-JSONObject conversion there.
        traceEvent(eid, type, false, data, tmpEventDetail, tmpRomInfo);
    }

    @Deprecated
    public void traceEvent(final String eid, final String type, boolean immediately, final Map<String, Object> data, final Map<String, Object> tmpEventDetail, Map<String, Object> tmpRomInfo) {
        // Converts each non-null map to a JSONObject and leaves nulls as null; the main traceEvent
        // replaces those nulls with empty objects where it needs them.
        traceEvent(eid, type, immediately, (data != null) ? new JSONObject(data) : null, (tmpEventDetail != null) ? new JSONObject(tmpEventDetail) : null, (tmpRomInfo != null) ? new JSONObject(tmpRomInfo) : null);
    }

    public void traceEvent(final String eid, final String type) {
        // Passes fresh empty objects for all three parts, so the payload holds only SDK-generated
        // fields plus an empty detail.
        traceEvent(eid, type, false, new JSONObject(), new JSONObject(), new JSONObject());
    }

    public void traceEvent(final String eid, final String type, final JSONObject tmpEventDetail, final JSONObject tmpUserDetail) {
        // The rom info part is an empty object here, so the basic section comes only from the
        // generator chosen by tag.
        traceEvent(eid, type, false, tmpEventDetail, tmpUserDetail, new JSONObject());
    }

    public void traceEvent(final String eid, final String type, final JSONObject tmpEventDetail, final JSONObject tmpUserDetail, JSONObject tmpRomInfo) {
        traceEvent(eid, type, false, tmpEventDetail, tmpUserDetail, tmpRomInfo);
    }

    /**
     * @param immediately    是否立即上传
     */
    public void traceEvent(final String eid, final String type, boolean immediately, final JSONObject tmpEventDetail, final JSONObject tmpUserDetail, JSONObject tmpRomInfo) {

        // A null rom info is replaced so the later puts and merges always have an object. A
        // non-null one is the caller's own object, and on the cache path event_ts is written
        // straight into it.
        JSONObject romInfo = tmpRomInfo;
        if (romInfo == null) {
            romInfo = new JSONObject();
        }

        // Cache path. It stores the three parts as JSON strings instead of a built payload, so the
        // full payload can be assembled later by reportCache once config and device data are
        // available.
        if (!FunLogAgent.getInstance().isInit()) {
            //日志功能没有初始化则直接将日志保存起来，待初始化之后再上报

            // 构造数据库实例
            final ReportCacheEvent cacheEvent = new ReportCacheEvent();
            cacheEvent.setTag(type);
            cacheEvent.setEventName(eid);
            // The timestamp is taken now, at caching time. On replay this key sits in the basic
            // part, and because mergeJson lets the basic part overwrite the generator's fresh
            // event_ts, the replayed event keeps this earlier time.
            FunJson.put(romInfo, "event_ts", DeviceUtils.getFPCurrentTimeMillis());
            cacheEvent.setBasic(romInfo.toString());
            if (tmpEventDetail != null) {
                cacheEvent.setDetail(tmpEventDetail.toString());
            }
            if (tmpUserDetail != null) {
                cacheEvent.setExtendProperties(tmpUserDetail.toString());
            }

            // The immediate flag is kept so the replayed event is reported with the same setting
            // it was first given.
            cacheEvent.setImmediately(immediately);

            //入库
            DLog.logger()
                    .tag("F+Log")
                    .module("logAgent")
                    .clazz(this)
                    .func("traceEvent", 6)
                    .msgAppend("sdk-tracking: bi log, insert into db【pre-event】")
                    .addArg("event", eid)
                    .addArg("tag", type)
                    .addArg("detail", tmpEventDetail)
                    .addArg("extend", tmpUserDetail)
                    .addArg("basic", romInfo)
                    .logVerbose();
            // The return below ends the method, so none of the payload builders that read
            // getConfig() run on this path.
            BIReport.getInstance().preEvent(cacheEvent);
            DLog.logger()
                    .tag("F+Log")
                    .module("logAgent")
                    .clazz(this)
                    .func("traceEvent", 6)
                    .msgAppend("sdk-tracking: bi log, insert finish【pre-event】")
                    .logVerbose();
            return;
        }

        // Initialised but without a config, the event is logged as a warning and dropped: it is
        // neither cached nor reported. The generators below all read getConfig() without their own
        // null check.
        if (FunLogAgent.getInstance().getConfig() == null) {
            DLog.logger()
                    .tag("F+Log")
                    .module("logAgent")
                    .clazz(this)
                    .func("traceEvent", 6)
                    .msgAppend("sdk-tracking: bi log, logAgent config is null, skip")
                    .addArg("event", eid)
                    .addArg("tag", type)
                    .addArg("detail", tmpEventDetail)
                    .addArg("extend", tmpUserDetail)
                    .addArg("basic", romInfo)
                    .logWarn();
            return;
        }

        //具体的属性map
        JSONObject tmpData = (tmpEventDetail == null) ? new JSONObject() : tmpEventDetail;
        //自定义部分的属性map
        JSONObject userProperties = (tmpUserDetail == null) ? new JSONObject() : tmpUserDetail;

        // Chooses the payload shape by tag. "rum" gets generateRum plus RUM properties, "eagle"
        // gets risk basic fields and an enlarged detail with no properties key, and every other
        // tag gets generateBasic plus field-group properties.
        JSONObject data;
        // The RUM property builder writes SDK fields into userProperties itself. For a clashing
        // key such as app_version the SDK value wins, which is the reverse of the merge order used
        // in the other branches.
        if ("rum".equals(type)) {
            data = generateRum(romInfo, eid, type);
            FunJson.put(data, "properties", generateRUMProperties(userProperties));
        } else if ("eagle".equals(type)) {
            // The detail is rebuilt so the risk defaults come first and the caller's detail keys
            // overwrite them.
            data = basic4Risk(romInfo, eid, type);
            tmpData = detail4Risk(tmpData);
        } else {
            // Basic fields are merged with romInfo overwriting generated keys, and properties are
            // merged with userProperties overwriting the P0/P1/P2 fields.
            data = generateBasic(romInfo, eid, type);
            FunJson.put(data, "properties", generateProperties(eid, userProperties));
        }

        // Done after the branch so every tag carries a detail key; for "eagle" it is the merged
        // risk detail and otherwise the caller's detail or an empty object.
        FunJson.put(data, "detail", tmpData);

        // The whole payload travels as one JSON string, with tag and event name copied alongside
        // for BIReport.
        final ReportEvent event = new ReportEvent();
        event.setTag(type);
        event.setEventName(eid);
        event.setEventData(data.toString());
        event.setImmediately(immediately);

        //入库
        DLog.logger()
                .tag("F+Log")
                .module("logAgent")
                .clazz(this)
                .func("traceEvent", 6)
                .msgAppend("sdk-tracking: bi log, insert into db")
                .addArg("event", eid)
                .addArg("tag", type)
                .addArg("data", data)
                .logVerbose();
        // The verbose log calls around this only record the event; the payload is already final
        // here.
        BIReport.getInstance().report(event);
        DLog.logger()
                .tag("F+Log")
                .module("logAgent")
                .clazz(this)
                .func("traceEvent", 6)
                .msgAppend("sdk-tracking: bi log, insert finish")
                .addArg("event", eid)
                .logVerbose();
    }

    /**
     * Builds a flat apm payload from config, cached user ids and the caller's data. It neither
     * checks isInit nor uses the cache path, and it always reports with immediately false. Empty
     * fpid and game server id become "".
     */
    public void traceNetProbe(final String eid, JSONObject data) {
        JSONObject resultData = new JSONObject();

        JSONObject properties = new JSONObject();
        FunJson.put(properties, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        FunJson.put(properties, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        FunJson.put(properties, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        FunJson.put(properties, "game_uid", isNotNull(FPCacheManager.getInstance().getFpid()));
        FunJson.put(properties, "os", DeviceUtils.getOS());
        FunJson.put(properties, "gameserver_id", isNotNull(FPCacheManager.getInstance().getGameServerId()));
        FunJson.put(resultData, "properties", properties);
        // The caller's object is stored as-is under the key "details", unlike traceEvent's
        // "detail", and without any merge.
        FunJson.put(resultData, "details", data);
        FunJson.put(resultData, "event_ts", DeviceUtils.getFPCurrentTimeMillis());
        FunJson.put(resultData, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        // launch_id is read directly from CoreComponent's field at build time, so it reflects
        // whatever launch that component currently holds.
        FunJson.put(resultData, "launch_id", CoreComponent.getInstance().mLaunchId);
        FunJson.put(resultData, "event_name", eid);
        FunJson.put(resultData, "event_tag", "apm");

        final ReportEvent event = new ReportEvent();
        event.setTag("apm");
        event.setEventName(eid);
        event.setEventData(resultData.toString());
        event.setImmediately(false);

        //入库
        DLog.logger()
                .tag("F+Log")
                .module("logAgent")
                .clazz(this)
                .func("traceNetProbe", 2)
                .msgAppend("sdk-tracking: bi log, insert into db")
                .addArg("event", eid)
                .addArg("data", resultData)
                .logVerbose();
        BIReport.getInstance().report(event);
        DLog.logger()
                .tag("F+Log")
                .module("logAgent")
                .clazz(this)
                .func("traceNetProbe", 2)
                .msgAppend("sdk-tracking: bi log, insert finish")
                .addArg("event", eid)
                .logVerbose();

    }

    /**
     * Builds the same payload as traceNetProbe, with the same keys, the tag apm and the same
     * immediate setting. Only the method name shown in its log lines differs.
     */
    public void traceXperf(final String eid, JSONObject data) {
        JSONObject resultData = new JSONObject();

        JSONObject properties = new JSONObject();
        FunJson.put(properties, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        FunJson.put(properties, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        FunJson.put(properties, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        FunJson.put(properties, "game_uid", isNotNull(FPCacheManager.getInstance().getFpid()));
        FunJson.put(properties, "os", DeviceUtils.getOS());
        FunJson.put(properties, "gameserver_id", isNotNull(FPCacheManager.getInstance().getGameServerId()));
        FunJson.put(resultData, "properties", properties);
        FunJson.put(resultData, "details", data);
        FunJson.put(resultData, "event_ts", DeviceUtils.getFPCurrentTimeMillis());
        FunJson.put(resultData, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        FunJson.put(resultData, "launch_id", CoreComponent.getInstance().mLaunchId);
        FunJson.put(resultData, "event_name", eid);
        FunJson.put(resultData, "event_tag", "apm");

        final ReportEvent event = new ReportEvent();
        event.setTag("apm");
        event.setEventName(eid);
        event.setEventData(resultData.toString());
        event.setImmediately(false);

        //入库
        DLog.logger()
                .tag("F+Log")
                .module("logAgent")
                .clazz(this)
                .func("traceXperf", 2)
                .msgAppend("sdk-tracking: bi log, insert into db")
                .addArg("event", eid)
                .addArg("data", resultData)
                .logVerbose();
        BIReport.getInstance().report(event);
        DLog.logger()
                .tag("F+Log")
                .module("logAgent")
                .clazz(this)
                .func("traceXperf", 2)
                .msgAppend("sdk-tracking: bi log, insert finish")
                .addArg("event", eid)
                .logVerbose();

    }

    /**
     * Forwards caller-built JSON with only event_tag added. The payload gets none of the basic or
     * properties fields that traceEvent adds.
     */
    public void trackCustom(final String tag, final JSONObject data) {
        try {
            // A null or key-less object is logged and ignored, so nothing is reported for it.
            if (data == null || data.length() == 0) {
                FunLog.w("BaseComponent::trackCustom > data is empty");
                return;
            }
            // This writes into the caller's own object. Any existing event_tag key is replaced,
            // and the tag is carried only inside the data because the ReportEvent gets no tag or
            // event name here.
            data.put("event_tag", tag);
            final ReportEvent event = new ReportEvent();
            event.setEventData(data.toString());
            event.setImmediately(false);

            //入库
            DLog.logger()
                    .tag("F+Log")
                    .module("logAgent")
                    .clazz(this)
                    .func("trackCustom", 2)
                    .msgAppend("sdk-tracking: bi log, insert into db")
                    .addArg("tag", tag)
                    .addArg("data", data)
                    .logVerbose();
            BIReport.getInstance().report(event);
            DLog.logger()
                    .tag("F+Log")
                    .module("logAgent")
                    .clazz(this)
                    .func("trackCustom", 2)
                    .msgAppend("sdk-tracking: bi log, insert finish")
                    .logVerbose();
        } catch (Exception e) {
            // Any exception from the put or from BIReport.report is caught and logged as a
            // warning, so the caller never sees a failure.
            DLog.logger()
                    .tag("F+Log")
                    .module("logAgent")
                    .clazz(this)
                    .func("trackCustom", 2)
                    .msgAppend("sdk-tracking: bi log, insert into db error")
                    .exception(e)
                    .logWarn();
        }
    }

    /**
     * 提交缓存日志
     */
    public void reportCache() {
        // Fetches one batch from CacheDBHelper with the argument 10. Each call handles only that
        // batch, so a caller needs repeated calls to drain a larger cache.
        List<ReportCacheEvent> cacheEvents = CacheDBHelper.getInstance().getLastEvent(10);

        if (cacheEvents == null || cacheEvents.isEmpty()) {
            return;
        } else {
            for (ReportCacheEvent event : cacheEvents) {
                // A null entry returns from the whole method, so the delete below is skipped for
                // this batch and entries already replayed in the loop are not removed.
                if (event == null) {
                    return;
                }

                // Each stored string is parsed back to JSON, and a null field is passed on as
                // null; traceEvent then supplies empty objects for those.
                JSONObject basic = (event.getBasic() != null) ? FunJson.toJObject(event.getBasic()) : null;
                JSONObject detail = (event.getDetail() != null) ? FunJson.toJObject(event.getDetail()) : null;
                JSONObject extend = (event.getExtendProperties() != null) ? FunJson.toJObject(event.getExtendProperties()) : null;

                // The replay goes through the public traceEvent. If FunLogAgent is still not
                // initialised, each event is passed to preEvent again before the batch is deleted
                // below.
                traceEvent(event.getEventName(), event.getTag(), event.isImmediately(), detail, extend, basic);
            }

            // Runs only after every event in the list has been passed on; an exception thrown from
            // traceEvent would skip it.
            CacheDBHelper.getInstance().delete(cacheEvents);
        }
    }

    /**
     * 构建风控事件需要的basic信息
     *
     * @param basic    基础的类型(basic内容先合入，主逻辑)
     * @param eventId  事件标识
     * @param tagValue 类型
     * @return basic
     */
    private JSONObject basic4Risk(JSONObject basic, String eventId, String tagValue) {
        // Builds the risk-tag basic part: app id, a fixed data_version 2.1, log_source FPX, event
        // id, tag, fpid as uid, a fresh timestamp and the launch id. Keys from the passed basic
        // object then overwrite these.
        JSONObject basis = new JSONObject();
        FunJson.put(basis, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        FunJson.put(basis, "data_version", "2.1");
        FunJson.put(basis, "log_source", "FPX");
        FunJson.put(basis, "event", eventId);
        FunJson.put(basis, "event_tag", tagValue);
        FunJson.put(basis, "uid", FPCacheManager.getInstance().getFpid());
        FunJson.put(basis, "event_ts", DeviceUtils.getFPCurrentTimeMillis());
        FunJson.put(basis, "launch_id", CoreComponent.getInstance().mLaunchId);
        // Because basic is the source, a cached event_ts in it replaces the timestamp just taken.
        return mergeJson(basis, basic);
    }

    /**
     * 构建风控事件需要的detail信息
     *
     * @param detail 基础的参数(detail内容后合入，主逻辑)
     * @return detail
     */
    private JSONObject detail4Risk(JSONObject detail) {
        // Defaults for the risk detail: game and user ids, device and app identity, and channel
        // fields from the config, with the sdk_version hard-coded as 1.8.0.
        JSONObject detail4Risk = new JSONObject();
        FunJson.put(detail4Risk, "game_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        FunJson.put(detail4Risk, "sdk_version", "1.8.0");
        FunJson.put(detail4Risk, "os", DeviceUtils.getDeviceInfo().os);
        FunJson.put(detail4Risk, "user_id", FPCacheManager.getInstance().getGameUid());
        FunJson.put(detail4Risk, "app_version", DeviceUtils.getVersionName());
        FunJson.put(detail4Risk, "device_type", DeviceUtils.getDeviceType());
        FunJson.put(detail4Risk, "device_id", DeviceUtils.getAndroidId());
        FunJson.put(detail4Risk, "fp_device_id", FunDevice.getFpDeviceId());
        FunJson.put(detail4Risk, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        FunJson.put(detail4Risk, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        FunJson.put(detail4Risk, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        // The caller's detail overwrites any of these defaults with the same key.
        return mergeJson(detail4Risk, detail);
    }

    /**
     * 构建业务需要的basic信息
     *
     * @param basic    基础的类型(basic内容先合入，主逻辑)
     * @param eventId  事件标识
     * @param tagValue 类型
     * @return basic
     */
    private JSONObject generateBasic(JSONObject basic, String eventId, String tagValue) {
        // Basic part for ordinary tags: identity, session and launch ids, a fresh timestamp and
        // the fixed data_version 1.0 and sub_version 1.0.1. The passed basic object overwrites
        // matching keys.
        JSONObject basis = new JSONObject();

        FunJson.put(basis, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        FunJson.put(basis, "event_ts", DeviceUtils.getFPCurrentTimeMillis());
        FunJson.put(basis, "event", eventId);
        // log_source depends on both tag and event id; see getLogSource.
        FunJson.put(basis, "log_source", getLogSource(eventId, tagValue));
        FunJson.put(basis, "data_version", "1.0");
        FunJson.put(basis, "sub_version", "1.0.1");
        FunJson.put(basis, "event_tag", tagValue);
        FunJson.put(basis, "session_id", CoreComponent.getInstance().mSessionId);
        FunJson.put(basis, "launch_id", CoreComponent.getInstance().mLaunchId);
        FunJson.put(basis, "fpid", FPCacheManager.getInstance().getFpid());
        // For example, a replayed event whose basic holds an event_ts stamped at caching time gets
        // that value, because mergeJson copies source keys over the fresh one.
        return mergeJson(basis, basic);
    }

    /***
     * 构建rum需要的basic信息
     *
     * @param basic    基础的类型(basic内容先合入，主逻辑)
     * @param eventId  事件标识
     * @param tagValue 类型
     * @return basic
     */
    private JSONObject generateRum(JSONObject basic, String eventId, String tagValue) {
        // Basic part for "rum": the data_version is 2.0, and unlike generateBasic it has no
        // launch_id, log_source or sub_version. The passed basic object still overwrites matching
        // keys.
        JSONObject basis = new JSONObject();

        FunJson.put(basis, "event_tag", tagValue);
        FunJson.put(basis, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        FunJson.put(basis, "data_version", "2.0");
        FunJson.put(basis, "event", eventId);
        FunJson.put(basis, "event_ts", DeviceUtils.getFPCurrentTimeMillis());
        FunJson.put(basis, "session_id", CoreComponent.getInstance().mSessionId);
        FunJson.put(basis, "fpid", FPCacheManager.getInstance().getFpid());

        return mergeJson(basis, basic);
    }

    /**
     * 取得log source
     *
     * @param eventId  事件标识
     * @param tagValue 标识
     * @return 标识值
     */
    private String getLogSource(String eventId, String tagValue) {
        // The tag "custom" always gives "app", whatever the event id.
        if ("custom".equals(tagValue)) {
            return "app";
        }

        // For other tags, only these three event ids give "app"; for example tag "x" with event
        // "login" gives "sdk".
        if (eventId.equals("tutorial")
                || eventId.equals("tutorial_complete")
                || eventId.equals("loading")) {
            return "app";
        }

        return "sdk";
    }

    /**
     * 构建公共的property信息
     *
     * @param eventId  事件标识
     * @param property 其他属性信息
     * @return 属性
     */
    private JSONObject generateProperties(String eventId, JSONObject property) {
        // Adds whichever of the three field groups BaseFieldManager reports for this event id. An
        // event may get none, one or several groups, and a later group overwrites a shared key
        // from an earlier one.
        JSONObject result = new JSONObject();

        if (BaseFieldManager.isP0(eventId)) {
            insertP0Fields(result);
        }

        if (BaseFieldManager.isP1(eventId)) {
            insertP1Fields(result);
        }

        if (BaseFieldManager.isP2(eventId)) {
            insertP2Fields(result);
        }
        // Caller properties are merged last, so they override any generated field with the same
        // key.
        return mergeJson(result, property);
    }

    /**
     * Identity, device, channel and locale fields. bundle_id is read from the current FunSdk
     * activity, and several ad identifiers are written as fixed empty strings.
     */
    private void insertP0Fields(JSONObject data) {
        FunJson.put(data, "bundle_id", AppUtils.getPackageName(FunSdk.getActivity()));
        FunJson.put(data, "device_id", DeviceUtils.getAndroidId());
        FunJson.put(data, "fp_device_id", FunDevice.getFpDeviceId());
        FunJson.put(data, "android_id", DeviceUtils.getAndroidId());
        FunJson.put(data, "idfa", "");
        FunJson.put(data, "idfv", "");
        FunJson.put(data, "imei", DeviceUtils.getDeviceInfo().imei);
        FunJson.put(data, "device_type", DeviceUtils.getDeviceType());
        FunJson.put(data, "device_lang", DeviceUtils.getDeviceLang());
        FunJson.put(data, "os_version", DeviceUtils.getOsVersion());
        FunJson.put(data, "sdk_version", "1.8.0");
        FunJson.put(data, "app_install_ts", DeviceUtils.getAppInstallTs());
        FunJson.put(data, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        FunJson.put(data, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        String adPackageLabel = FunDevice.getAdPackageLabel();
        // Reuses the cached value from getSubChannelCode, so it is computed at most once after a
        // config exists.
        FunJson.put(data, "sub_channel_code", getSubChannelCode());
        // package_label is "" when there is no ad package label, or else the sub channel id and
        // the label joined by a dot. For example, S and L give "S.L".
        FunJson.put(data, "package_label", TextUtils.isEmpty(adPackageLabel) ? "" : FunLogAgent.getInstance().getConfig().getSubChannelId() + "." + adPackageLabel);
        FunJson.put(data, "app_instance_id", FunDevice.getAppInstanceId());
        FunJson.put(data, "anon_id", FunDevice.getAnonId());
        FunJson.put(data, "appsflyer_id", FunDevice.getAppsflyerId());
        FunJson.put(data, "du_cdid", "");
        FunJson.put(data, "du_idfa", "");
        FunJson.put(data, "du_oaid", "");
        FunJson.put(data, "oaid", FunDevice.getOaid());
        FunJson.put(data, "gaid", DeviceUtils.getDeviceInfo().gaid);
        FunJson.put(data, "ip", DeviceUtils.getDeviceInfo().outClientIP);
        FunJson.put(data, "os", DeviceUtils.getDeviceInfo().os);
        FunJson.put(data, "lang", FunLanguageUtils.getLocale().getLanguage());
        FunJson.put(data, "app_version", DeviceUtils.getVersionName());
        FunJson.put(data, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        FunJson.put(data, "time_zone", DeviceUtils.getDeviceTimeZone());
    }

    private void insertP1Fields(JSONObject data) {
        // User and game progress fields, all read from FPCacheManager at the moment the event is
        // built.
        FunJson.put(data, "fpid_create_ts", FPCacheManager.getInstance().getUserCreateTimeTs());
        FunJson.put(data, "game_uid", FPCacheManager.getInstance().getGameUid());
        FunJson.put(data, "game_uid_create_ts", FPCacheManager.getInstance().getGameUidCreateTs());
        FunJson.put(data, "level", FPCacheManager.getInstance().getLevel());
        FunJson.put(data, "vip_level", FPCacheManager.getInstance().getVipLevel());
        FunJson.put(data, "aid", FPCacheManager.getInstance().getAid());
        FunJson.put(data, "gameserver_id", FPCacheManager.getInstance().getGameServerId());
    }

    /**
     * Hardware and runtime state fields such as battery, CPU, GPU, memory, storage, display,
     * network, and emulator and root flags.
     */
    private void insertP2Fields(JSONObject data) {
        FunJson.put(data, "battery_info", DeviceUtils.getBatteryInfo());
        FunJson.put(data, "cpu_max_freq_khz", DeviceUtils.getDeviceInfo().cpuMaxFreqKHz);
        FunJson.put(data, "cpu_rate", DeviceUtils.getCpuRate());
        FunJson.put(data, "cpu_type", DeviceUtils.getDeviceInfo().cpuType);
        FunJson.put(data, "gpu_type", DeviceUtils.getDeviceInfo().gpuType);

        //设备等级
        FunJson.put(data, "device_level", DeviceUtils.getDeviceInfo().deviceLevel_int);

        // device_grade is added only when it is non-empty, so consumers must allow for the key to
        // be missing.
        if (!TextUtils.isEmpty(DeviceUtils.getDeviceInfo().deviceGrade)) {
            FunJson.put(data, "device_grade", DeviceUtils.getDeviceInfo().deviceGrade);
        }

        //图形渲染API
        FunJson.put(data, "graphics_api", DeviceUtils.getDeviceInfo().graphicsAPI);

        FunJson.put(data, "available_memory", DeviceUtils.getAvailableMemory(FunSdk.getActivity()));
        try {
            // Divides the getTotalMemory value by 1024 twice and stores it as a string. For
            // example, 2147483648 becomes 2048, and any Throwable from the call stores "0"
            // instead.
            FunJson.put(data, "ram_mb", DeviceUtils.getTotalMemory() / 1024 / 1024 + "");
        } catch (Throwable e) {
            FunJson.put(data, "ram_mb", "0");
        }
        FunJson.put(data, "rom_gb", DeviceUtils.getDeviceInfo().romGB);
        FunJson.put(data, "product_name", DeviceUtils.getDeviceType());
        // The "unknown" sentinel is written as "" so this key always holds either a real size or
        // an empty string; resolution below follows the same rule.
        if ("unknown".equals(DeviceUtils.getDisplaySize())) {
            FunJson.put(data, "display_size", "");
        } else {
            FunJson.put(data, "display_size", DeviceUtils.getDisplaySize());
        }
        if ("unknown".equals(DeviceUtils.getResolution())) {
            FunJson.put(data, "resolution", "");
        } else {
            FunJson.put(data, "resolution", DeviceUtils.getResolution());
        }
        FunJson.put(data, "network", DeviceUtils.getDeviceInfo().networkInfo);
        // The boolean checks are sent as the integers 1 and 0 instead of true and false.
        FunJson.put(data, "is_emulator", DeviceUtils.isDeviceEmulate() ? 1 : 0);
        FunJson.put(data, "is_root", DeviceUtils.getDeviceInfo().isRoot ? 1 : 0);
    }

    /***
     * 构建RUM所有事件公共的property信息
     *
     * @param property 其他属性信息
     * @return 属性
     */
    private JSONObject generateRUMProperties(JSONObject property) {
        // Fills the caller's properties object in place, or a new one if it is null, with a fixed
        // set of app and device fields. These puts run after the caller's keys are already
        // present, so they replace any clashing ones.
        if (property == null)
            property = new JSONObject();

        FunJson.put(property, "app_version", DeviceUtils.getVersionName());
        FunJson.put(property, "sdk_version", "1.8.0");
        FunJson.put(property, "device_id", DeviceUtils.getAndroidId());
        FunJson.put(property, "device_lang", DeviceUtils.getDeviceLang());
        FunJson.put(property, "device_type", DeviceUtils.getDeviceType());
        FunJson.put(property, "os", DeviceUtils.getDeviceInfo().os);
        FunJson.put(property, "os_version", DeviceUtils.getOsVersion());
        FunJson.put(property, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        FunJson.put(property, "network_info", DeviceUtils.getDeviceInfo().networkInfo);
        return property;
    }

    /**
     * Returns a basic object with a nested properties object for the caller to use, and reports
     * nothing itself. Null or empty fpid, game uid and game server id become "" through isNotNull.
     */
    public JSONObject basicForGame() {
        JSONObject basis = new JSONObject();
        FunJson.put(basis, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        FunJson.put(basis, "log_source", "sdk");
        FunJson.put(basis, "data_version", "1.0");
        FunJson.put(basis, "sub_version", "1.0.1");
        FunJson.put(basis, "session_id", CoreComponent.getInstance().mSessionId);
        FunJson.put(basis, "launch_id", CoreComponent.getInstance().mLaunchId);
        FunJson.put(basis, "fpid", isNotNull(FPCacheManager.getInstance().getFpid()));

        //具体的属性map
        JSONObject tmpData = new JSONObject();
        FunJson.put(tmpData, "game_uid", isNotNull(FPCacheManager.getInstance().getGameUid()));
        FunJson.put(tmpData, "gameserver_id", isNotNull(FPCacheManager.getInstance().getGameServerId()));
        FunJson.put(tmpData, "lang", FunLanguageUtils.getLocale().getLanguage());
        FunJson.put(tmpData, "app_version", DeviceUtils.getVersionName());
        FunJson.put(tmpData, "bundle_id", AppUtils.getPackageName(FunSdk.getActivity()));
        FunJson.put(tmpData, "os", DeviceUtils.getDeviceInfo().os);
        FunJson.put(tmpData, "appsflyer_id", FunDevice.getAppsflyerId());
        FunJson.put(tmpData, "ip", DeviceUtils.getDeviceInfo().outClientIP);
        FunJson.put(tmpData, "device_id", DeviceUtils.getAndroidId());
        FunJson.put(tmpData, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        FunJson.put(tmpData, "fp_device_id", FunDevice.getFpDeviceId());
        FunJson.put(tmpData, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        FunJson.put(tmpData, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        FunJson.put(tmpData, "gaid", DeviceUtils.getDeviceInfo().gaid);
        FunJson.put(tmpData, "app_instance_id", FunDevice.getAppInstanceId());
        FunJson.put(tmpData, "anon_id", FunDevice.getAnonId());
        String adPackageLabel = FunDevice.getAdPackageLabel();
        FunJson.put(tmpData, "package_label", TextUtils.isEmpty(adPackageLabel) ? "" : FunLogAgent.getInstance().getConfig().getSubChannelId() + "." + adPackageLabel);
        FunJson.put(tmpData, "sub_channel_code", getSubChannelCode());

        try {
            // deviceLevel is a string here and is parsed to an int. If parsing fails, the error is
            // logged and device_level is left out instead of being sent malformed.
            FunJson.put(tmpData, "device_level", Integer.parseInt(DeviceUtils.getDeviceInfo().deviceLevel));
        } catch (Exception e) {
            FunLog.e("BaseComponent::basicForGame > put device_level error", e);
        }
        if (!TextUtils.isEmpty(DeviceUtils.getDeviceInfo().deviceGrade)) {
            FunJson.put(tmpData, "device_grade", DeviceUtils.getDeviceInfo().deviceGrade);
        }
        // properties is attached only after all its keys are set, including the optional
        // device_level and device_grade.
        FunJson.put(basis, "properties", tmpData);

        return basis;
    }

    /**
     * 取得Sub渠道码
     *
     * @return 渠道标识
     */
    private String getSubChannelCode() {
        // Returns the cached value even if the config or channel readers have changed since it was
        // computed.
        if (this.subChannelCode != null) return this.subChannelCode;
        // With no config, "" is returned without being cached, so a later call after config
        // arrives computes the real value.
        if (FunLogAgent.getInstance().getConfig() == null) return "";
        // 设备的渠道码
        String subChannelCode = FunChannelReader.getSubChannelCode();
        // 广告归因的渠道标识
        String adPackageLabel = FunDevice.getAdPackageLabel();

        // 默认使用设备渠道号
        String adCode = subChannelCode;
        // Fallback order for the code: the device channel code, then the TT channel code, then the
        // fixed default "00000000".
        if (TextUtils.isEmpty(adCode)) {
            // 如果获取不到, 使用TT渠道号
            adCode = FunChannelReader.getTTChannelCode();
        }
        if (TextUtils.isEmpty(adCode)) {
            // 都为空时使用默认渠道码
            adCode = "00000000";
        }
        // The result is assigned in one of the two branches below, so the cached field is never
        // left null after this point.
        this.subChannelCode = "";

        // With no ad label the code is the package channel and the code joined by a dot, e.g.
        // "P.C". With label L and sub channel id S it becomes "S.L.C".
        if (TextUtils.isEmpty(adPackageLabel)) {
            this.subChannelCode = FunLogAgent.getInstance().getConfig().getPkgChannel() + "." + adCode;
        } else {
            this.subChannelCode = FunLogAgent.getInstance().getConfig().getSubChannelId() + "." + adPackageLabel + "." + adCode;
        }
        return this.subChannelCode;
    }

    /**
     * 写入属性，空值写为空字符串
     *
     * @param map   目标属性map
     * @param key   键值
     * @param value 元素值
     */
    public void mapPut(Map<String, Object> map, String key, Object value) {
        // A null map or key is ignored silently, and a null value is stored as "", so the map
        // never holds null values written through this method.
        if (map == null || key == null) return;
        map.put(key, value == null ? "" : value);
    }

    /**
     * 以target为基准，把 source 里面的内容覆盖target
     *
     * @param target 目标json
     * @param source 来源json
     * @return 合并后的json
     */
    private JSONObject mergeJson(JSONObject target, JSONObject source) {
        // With a null target the source is returned unchanged, which may be null.
        if (target == null)
            return source;

        if (source != null) {
            final Iterator<String> it = source.keys();

            while (it.hasNext()) {
                final String key = it.next();
                // Copies each source key over the target, so on a clash the source wins. The
                // target object itself is modified and returned, while the source is only read.
                FunJson.put(target, key, source.opt(key));
            }
        }
        return target;
    }

    /**
     * Turns null or "" into "" and returns any other string unchanged, so the reported JSON has a
     * string for these keys.
     */
    private String isNotNull(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Holder class whose static field is created when getInstance first touches it. JVM class
     * initialisation makes that creation happen once even with concurrent callers.
     */
    private static class InstanceImpl {
        private final static BaseComponent M_INSTANCE = new BaseComponent();
    }
}
