/*
 * Turns results from push modules into callbacks to the shared wrapper manager. Each callback goes
 * under the "push" group with a fixed event name. Callers reach the one instance through
 * getInstance. The methods hold no state and pass code, message and data on as given.
 */
package com.obterex.sdk.fpx.push;

import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONObject;

public class PushCallback {

    private PushCallback() {
    }

    /**
     * The holder class loads on the first call here, so the instance is built lazily and only
     * once, and class-loading rules keep it single across threads.
     */
    public static PushCallback getInstance() {
        return PushCallback.InstanceImpl.mInstance;
    }

    public void getTokenCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "getToken", code, msg, data);
    }

    public void registerDeviceTokenCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "registerDeviceToken", code, msg, data);
    }

    public void onMessageCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "onMessageReceived", code, msg, data);
    }

    public void onMessageClickedCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "onMessageClicked", code, msg, data);
    }

    /**
     * Topic results carry no payload, so null is passed as the data.
     */
    public void subscribeTopicsCallback(int code, String msg) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "subscribeRemoteTopics", code, msg, null);
    }

    public void unSubscribeTopicsCallback(int code, String msg) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "unsubscribeRemoteTopics", code, msg, null);
    }

    /**
     * The flag is sent as a number: true gives {"isEnable":1} and false gives {"isEnable":0}.
     */
    public void isNotificationEnabledCallback(int code, String msg, boolean isEnable) {
        JSONObject data = new JSONObject();
        JsonUtils.put(data, "isEnable", isEnable ? 1 : 0);
        BaseWrapperManager.getInstance().wrapperCallback("push", "isNotificationEnabled", code, msg, data);
    }

    private static class InstanceImpl {
        private static final PushCallback mInstance = new PushCallback();
    }
}
