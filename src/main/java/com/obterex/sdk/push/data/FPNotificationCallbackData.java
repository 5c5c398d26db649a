package com.obterex.sdk.push.data;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.push.FPPushInternal;

import org.json.JSONObject;

/**
 * A received or clicked notification: its title and the game's custom_data.
 */
public class FPNotificationCallbackData {
    private final String title;
    private final JSONObject data;
    private final boolean remote;

    /**
     * From the whole notification_data object {fpush_title, custom_data, fpush_from}.
     */
    public FPNotificationCallbackData(JSONObject notificationData, boolean isRemote) {
        this(FunJson.optString(notificationData, FPPushInternal.KEY_NOTIFICATION_DATA_TITLE, null),
                FunJson.optJObject(notificationData, FPPushInternal.KEY_NOTIFICATION_DATA_DATA, null), isRemote);
    }

    public FPNotificationCallbackData(String title, JSONObject customData, boolean isRemote) {
        this.title = title;
        this.data = customData;
        this.remote = isRemote;
    }

    /** No custom_data, or an empty one. */
    public boolean dataIsEmpty() {
        return data == null || data.length() == 0;
    }

    public Object getData() {
        return data;
    }

    public boolean isRemote() {
        return remote;
    }

    public String getTitle() {
        return title;
    }
}
