/*
 * Routes push data between the messaging service, the local receiver and the game. FCMPushService
 * and FPPushReceiver pass received payloads to setData, while notification taps arrive as intents
 * (the launch intent or onNewIntent) and go through sendIntentData to onClicked. The constructor
 * of the single lazily created instance registers it with FunSdk's lifecycle callbacks, so the
 * host activity's resume, pause, new-intent and result events reach it. The shown-notification
 * list in FPPushInternal.list is reloaded on resume and saved on pause through FPPushHelper.
 */
package com.obterex.sdk.push;

import android.content.Intent;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.push.data.FPNotificationCallbackData;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.listener.PushDeviceTokenListener;
import com.obterex.sdk.push.listener.PushNotificationListener;
import com.obterex.sdk.push.utils.FPPushHelper;
import com.obterex.sdk.push.utils.FPPushUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * 推送生命周期管理类
 */
public class FPPushLifecycle extends FunLifecycle.LifecycleCallback {

    /**
     * Created by getInstance under the class lock, and never reset by the shown code, even after
     * onDestroyed unregisters it.
     */
    private static FPPushLifecycle instance;
    /**
     * The single consumer for notifications; while it is null, setData and onClicked drop their
     * data, and sendIntentData leaves the intent extras in place.
     */
    private PushNotificationListener mNotificationListener;

    public static synchronized FPPushLifecycle getInstance(){
        if(instance == null){
            instance = new FPPushLifecycle();
        }
        return instance;
    }

    private FPPushLifecycle(){
        // Registration happens only on the first getInstance, so lifecycle events start flowing
        // only once something touches the singleton.
        FunSdk.registerLifecycleCallback(this, this);
    }

    /**
     * set push token listener
     */
    public void setPushDeviceTokenListener(PushDeviceTokenListener pushDeviceTokenListener) {
        // Without Play services no token is requested and the listener is never called; only a
        // warning is logged.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(FunSdk.getAppContext())
                == ConnectionResult.SUCCESS) {

            // A cached token, set here or by FCMPushService.onNewToken, is handed back at once;
            // only an empty one starts an asynchronous fetch.
            if (TextUtils.isEmpty(FCMPushService.deviceToken)) {
                FirebaseApp.initializeApp(FunSdk.getAppContext());
                // On failure or a null result the listener is not called and deviceToken stays
                // empty, so the next call tries again.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                FunLog.w("getInstanceId failed, result=" + task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            if (task.getResult() != null) {
                                FCMPushService.deviceToken = task.getResult();
                                if (pushDeviceTokenListener != null) {
                                    pushDeviceTokenListener.onReceiveDeviceToken(
                                            FCMPushService.deviceToken);
                                }
                            }

                        });
            } else {
                if (pushDeviceTokenListener != null) {
                    pushDeviceTokenListener.onReceiveDeviceToken(FCMPushService.deviceToken);
                }
            }
        } else {
            FunLog.w("Device Google service not available !");

        }
    }


    /**
     * 注册监听
     * @param notificationListener PushNotificationListener
     */
    public void setNotificationListener(PushNotificationListener notificationListener) {
        mNotificationListener = notificationListener;
        // Replays a tap that launched the app before any listener existed; FunSdk.getActivity()
        // must be non-null here.
        sendIntentData(FunSdk.getActivity().getIntent());
    }

    /**
     * 数据接收通知
     * @param notificationData 处理过且实时的推送数据类
     */
    public void setData(FPNotificationCallbackData notificationData) {
        if (notificationData != null && !notificationData.dataIsEmpty()) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationReceiver(notificationData);
            }
        }
    }

    /**
     * 通知消息点击响应
     * @param notificationData 处理过且实时的推送数据类, 不可用实时的判断是否点击, 只可用在点击响应时获取
     */
    public void onClicked(FPNotificationCallbackData notificationData) {
        if (notificationData != null && mNotificationListener != null) {
            mNotificationListener.onClickNotification(notificationData);
        }
    }

    /**
     * 接收到Intent
     * @param intent Intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendIntentData(intent);
    }

    /**
     * 恢复页面
     */
    @Override
    public void onResumed() {
        super.onResumed();
        // Replaces the in-memory list with the persisted one on each resume, pairing with the save
        // in onPaused.
        FPPushInternal.list = FPPushHelper.getList(FunSdk.getActivity());
    }

    /**
     * 暂停页面
     */
    @Override
    public void onPaused() {
        super.onPaused();
        // The save runs on a background task, so what is stored is the list's contents when that
        // task runs.
        FPPushHelper.saveList(FunSdk.getActivity(), FPPushInternal.list);
    }

    /**
     * Activity 返回结果, 请求码 10001 时回调通知权限状态
     * @param requestCode 请求 code
     * @param resultCode 结果 code
     * @param data Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001
                && FPPushInternal.mNotificationPermissionListener != null) {
            FPPushInternal.mNotificationPermissionListener.onNotificationPermission(
                    FPPushInternal.isNotificationEnabled(FunSdk.getAppContext()));
        }
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // Lifecycle events stop after this, but getInstance keeps returning this instance without
        // registering again.
        FunSdk.unregisterLifecycleCallback(this);
    }

    /**
     * Each tap is delivered once: the extras are cleared after dispatch, so the same intent seen
     * again does not fire onClicked a second time.
     */
    private void sendIntentData(Intent intent) {
        if (intent != null) {
            FPNotificationCallbackData notificationData = FPPushUtil.getIntentData(intent);
            if (notificationData != null
                    && !notificationData.dataIsEmpty()
                    && mNotificationListener != null) {
                onClicked(notificationData);
                FPPushUtil.clearIntentData(intent);
            }
        }
    }

}
