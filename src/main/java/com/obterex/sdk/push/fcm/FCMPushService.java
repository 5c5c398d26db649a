/*
 * Receives Firebase messages and token refreshes. Each non-empty data message becomes real-time
 * FPNotificationCallbackData, with the title from fpush_title and the payload parsed from
 * custom_data, and goes to FPPushLifecycle.setData. Notification messages also report their title
 * to BIManager. New tokens are cached in deviceToken, which FPPushLifecycle and PushServerAPI
 * read, and are forwarded to AppsFlyer when that library is on the classpath.
 */
package com.obterex.sdk.push.fcm;

import com.appsflyer.AppsFlyerLib;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.push.FPPushLifecycle;
import com.obterex.sdk.push.bi.BIManager;
import com.obterex.sdk.push.data.FPNotificationCallbackData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class FCMPushService extends FirebaseMessagingService {
    /**
     * Shared token cache; it stays empty until onNewToken or the getToken request in
     * FPPushLifecycle succeeds.
     */
    public static String deviceToken = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages with this key are dropped before any logging, BI report or callback.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }
        Map<String, String> dataMap = remoteMessage.getData();

        // Logging and the BI report are wrapped so that a failure there cannot stop the data
        // payload below from reaching setData.
        try {
            FunLog.i("Message from=" + remoteMessage.getFrom());
            FunLog.e("Message from=onCreate getExtras:" + dataMap);
            FunLog.i("Message from=CollapseKey:"+remoteMessage.getCollapseKey()
                    +", getMessageId="+ remoteMessage.getMessageId()
                    +", getMessageType=" + remoteMessage.getMessageType()
                    +", getSenderId=" + remoteMessage.getSenderId()
                    +", getTo=" + remoteMessage.getTo()
                    +", getNotification=" + remoteMessage.getNotification()
                    +", getOriginalPriority=" + remoteMessage.getOriginalPriority()
                    +", getPriority=" + remoteMessage.getPriority()
                    +", getSentTime=" + remoteMessage.getSentTime()
                    +", getTtl=" + remoteMessage.getTtl());

            if (remoteMessage.getNotification() != null) {
                FunLog.i("channel id=" + remoteMessage.getNotification().getChannelId());
                FunLog.i("title=" + remoteMessage.getNotification().getTitle());

                BIManager.getInstance().pushReceiver(remoteMessage.getNotification().getTitle());
            }

        } catch (Throwable t) {
            FunLog.w("FCMPushService onMessageReceived failed", t);
        }

        // Data and notification handling are independent: a message with both parts is both
        // reported and forwarded.
        if (!dataMap.isEmpty()) {
            JSONObject aps = FunJson.toJObject(dataMap.get("custom_data"));
            String title = dataMap.get("fpush_title");
            FPNotificationCallbackData notificationData = new FPNotificationCallbackData(title, aps, true);
            FPPushLifecycle.getInstance().setData(notificationData);
        }
    }

    /**
     * 获取firebase新的token
     * @param token String
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FunLog.i("onNewToken deviceToken=" + token);
        deviceToken = token;
        try {
            // Probes the classpath first; if the library is absent, the throwable is caught and
            // logged, and the token already cached above is kept.
            Class.forName("com.appsflyer.AppsFlyerLib");
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        } catch (Throwable t) {
            FunLog.w("FCMPushService onNewToken failed", t);
        }
    }
}
