/*
 * Base for a push provider module, which the push wrapper loads by class name and drives. A module
 * gets its config through attachBaseContext and then gets init, which here only logs the name and
 * version the module reports. Lifecycle hooks come from the parent template. Every feature method
 * does nothing by default, so a module overrides only what it supports. The callback methods pass
 * results to the shared PushCallback instance, which forwards them to the wrapper manager.
 */
package com.obterex.sdk.fpx.push;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

import org.json.JSONObject;

public abstract class PushTemplate extends WrapperLifecycleTemplate {

    public abstract String getName();

    public abstract String getVersion();

    /**
     * Receives, as a JSON string, only this module's own entry from the config list, and does so
     * before init runs.
     */
    public abstract void attachBaseContext(Context context, String config);

    public void init() {
        FunLog.v("init push name:[{0}], version:[{1}]", getName(), getVersion());
    }

    public void registerDeviceToken(Map<String, Object> params) {
    }

    public void setUserId(Map<String, Object> params) {
    }

    public void subscribeRemoteTopics(Map<String, Object> params) {
    }

    public void unsubscribeRemoteTopics(Map<String, Object> params) {

    }

    public void clearAllNotifications(Map<String, Object> params) {

    }

    public void sendLocalNotification(Map<String, Object> params) {
    }

    public void cancelLocalNotification(Map<String, Object> params) {
    }

    public void openNotificationSetting(Map<String, Object> params) {
    }

    public void isNotificationEnabled(Map<String, Object> params) {
    }

    /**
     * Returns an empty string unless a module overrides it.
     */
    public String getPushChannel(Map<String, Object> params) {
        return "";
    }

    public void getTokenCallback(int code, String msg, JSONObject data) {
        PushCallback.getInstance().getTokenCallback(code, msg, data);
    }

    /**
     * This method is named registerTokenCallback, but the result is reported under the event name
     * registerDeviceToken.
     */
    public void registerTokenCallback(int code, String msg, JSONObject data) {
        PushCallback.getInstance().registerDeviceTokenCallback(code, msg, data);
    }

    public void onMessageCallback(int code, String msg, JSONObject data) {
        PushCallback.getInstance().onMessageCallback(code, msg, data);
    }

    public void onMessageClickCallback(int code, String msg, JSONObject data) {
        PushCallback.getInstance().onMessageClickedCallback(code, msg, data);
    }

    public void subscribeTopicsCallback(int code, String msg) {
        PushCallback.getInstance().subscribeTopicsCallback(code, msg);
    }

    public void unsubscribeTopicsCallback(int code, String msg) {
        PushCallback.getInstance().unSubscribeTopicsCallback(code, msg);
    }

    public void isNotificationEnabledCallback(int code, String msg, boolean isEnabled) {
        PushCallback.getInstance().isNotificationEnabledCallback(code, msg, isEnabled);
    }
}
