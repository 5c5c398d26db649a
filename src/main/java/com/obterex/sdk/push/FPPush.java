/*
 * Static entry point for push features. Each call delegates to FPPushInternal for channels, alarms
 * and notifications, to FPPushLifecycle for listeners, or to PushServerAPI for token registration
 * and topics. init should run first, since it loads the saved alarm ids that cancelling relies on
 * and creates the notification channels. Methods without a context argument use FunSdk's current
 * activity or app context. The JSON-string overloads only parse their input and forward it to the
 * typed overloads.
 */
package com.obterex.sdk.push;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.fcm.PushResult;
import com.obterex.sdk.push.listener.NotificationPermissionListener;
import com.obterex.sdk.push.listener.PushDeviceTokenListener;
import com.obterex.sdk.push.listener.PushNotificationListener;
import com.obterex.sdk.push.listener.ResultCallback;
import com.obterex.sdk.push.utils.PushServerAPI;

import java.util.List;

import org.json.JSONObject;

public final class FPPush {

    static {
        // Logs this module's name, versions and build id once, when the class is first loaded.
        FunLog.logVersion("fp.obterex.push-obterex", "25.10.0", "25.10.0", "85eeddd87b1cd51327556aeddaae2c0489a12ab1");
    }

    public static void init() {
        FPPushInternal.init();
    }

    public static void setPushDeviceTokenListener(PushDeviceTokenListener listener) {
        FPPushLifecycle.getInstance().setPushDeviceTokenListener(listener);
    }

    public static void setNotificationListener(PushNotificationListener listener) {
        FPPushLifecycle.getInstance().setNotificationListener(listener);
    }

    public static boolean isNotificationEnabled() {
        return FPPushInternal.isNotificationEnabled(FunSdk.getAppContext());
    }

    public static void openNotificationSetting(NotificationPermissionListener listener) {
        FPPushInternal.openNotificationSetting(FunSdk.getActivity(), listener);
    }

    public static void clearAllNotifications() {
        FPPushInternal.clearAllNotifications(FunSdk.getActivity());
    }

    /**
     * Maps JSON keys to FPNotification fields, renaming several: notificationID to id, subtitle to
     * subTitle, body to message, userInfo to data, delayInterval to delaySeconds, repeats to
     * repeat and repeatInterval to intervalSeconds. For example,
     * {"notificationID":7,"body":"Hi","delayInterval":60} schedules id 7 with the message Hi, one
     * minute from now.
     */
    public static void sendLocalNotification(String json) {
        JSONObject json_local = FunJson.toJObject(json);
        FPNotification notification = new FPNotification();
        notification.id = FunJson.optInt(json_local, "notificationID");
        notification.title = FunJson.optString(json_local, "title");
        notification.subTitle = FunJson.optString(json_local, "subtitle");
        notification.message = FunJson.optString(json_local, "body");
        notification.data = FunJson.optString(json_local, "userInfo");
        notification.soundName = FunJson.optString(json_local, "soundName");
        notification.delaySeconds = FunJson.optInt(json_local, "delayInterval");
        notification.repeat = FunJson.optBool(json_local, "repeats");
        notification.intervalSeconds = FunJson.optInt(json_local, "repeatInterval");
        notification.imageUrl = FunJson.optString(json_local, "imageUrl");
        sendLocalNotification(notification);
    }

    public static void sendLocalNotification(FPNotification notification) {
        FPPushInternal.sendLocalNotification(FunSdk.getActivity(), notification);
    }

    public static void cancelLocalNotification(int id) {
        FPPushInternal.cancelNotification(FunSdk.getActivity(), id);
    }

    public static void cancelAllNotifications() {
        FPPushInternal.cancelAllNotifications(FunSdk.getActivity());
    }

    /**
     * If no device token has arrived yet, registration is deferred: a token listener is installed
     * that registers the token as soon as the lifecycle delivers it. Otherwise the cached token is
     * sent at once.
     */
    public static void registerDeviceTokenToPushServer(ResultCallback<PushResult<String>> listener) {
        if (TextUtils.isEmpty(FCMPushService.deviceToken)) {
            FPPush.setPushDeviceTokenListener(token -> {
                FPPush.registerDeviceTokenToPushServer(token, listener);
            });
        } else {
            FPPush.registerDeviceTokenToPushServer(FCMPushService.deviceToken, listener);
        }
    }

    public static void registerDeviceTokenToPushServer(String token, ResultCallback<PushResult<String>> listener) {
        PushServerAPI.registerDeviceToken(token, listener);
    }

    /**
     * topicsJson is parsed as a JSON array of topic names, such as ["news","events"], before the
     * list overload sends it.
     */
    public static void subscribeRemoteTopics(String topicsJson, ResultCallback<PushResult<Void>> listener) {
        List<String> topics = FunJson.toArrayList(topicsJson);
        subscribeRemoteTopics(topics, listener);
    }

    public static void subscribeRemoteTopics(List<String> topics, ResultCallback<PushResult<Void>> listener) {
        PushServerAPI.subscribeTopics(topics, listener);
    }

    public static void unsubscribeRemoteTopics(String topicsJson, ResultCallback<PushResult<Void>> listener) {
        List<String> topics = FunJson.toArrayList(topicsJson);
        unsubscribeRemoteTopics(topics, listener);
    }

    public static void unsubscribeRemoteTopics(final List<String> topics, final ResultCallback<PushResult<Void>> listener) {
        PushServerAPI.unsubscribeTopics(topics, listener);
    }

    /**
     * Forward the activity's permission result here so that a granted notification permission
     * recreates the sound channels.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FPPushInternal.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public static String sdkVersion() {
        return "25.10.0";
    }

    /**
     * 更新语言
     * @param lang 语言
     */
    public static void updateLang(String lang){
        // A null or empty language leaves the current FcmPushConfig.lang unchanged.
        if(!TextUtils.isEmpty(lang)){
            FcmPushConfig.lang=lang;
        }
    }

}
