/*
 * Handles the local-push broadcast. It reports the title to BIManager and forwards any
 * notification_data payload to FPPushLifecycle.setData as real-time data. Only when the app is in
 * the background does it build a PendingIntent that relaunches the named package with the payload
 * attached, and pass it to FPPushInternal.createNotification.
 */
package com.obterex.sdk.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.push.bi.BIManager;
import com.obterex.sdk.push.data.FPNotificationCallbackData;

public class FPPushReceiver extends BroadcastReceiver {

    /**
     * Incremented for each notification, so every PendingIntent gets its own request code and
     * FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification; starts at 0 in
     * each process.
     */
    private static int REQUEST_CODE;

    @Override
    public void onReceive(Context context, Intent intent) {
        FunLog.i("NotificationReceiver onReceive !");
        String action = intent.getAction();
        // The constant is the receiver of equals, so a null action simply fails the match and the
        // broadcast is ignored.
        if (!"com.obterex.local.push.action".equals(action)) {
            FunLog.i("NotificationReceiver: action not match:" + action);
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                String title = extras.getString("title");

                BIManager.getInstance().pushReceiver(title);

                String customString = extras.getString("notification_data");
                // 如有实时通知回调需求 此处可用
                if (!TextUtils.isEmpty(customString)) {
                    FPNotificationCallbackData data = new FPNotificationCallbackData(
                            FunJson.toJObject(customString), false);
                    FPPushLifecycle.getInstance().setData(data);
                }

                // This check comes after setData, so a running app still gets the payload, just
                // without a system notification.
                if (FunSdk.isAppInForeground()) {
                    FunLog.i("isAppInForeground: true, don't show notification");
                    return;
                }

                String packageName = extras.getString("package");
                PackageManager packageManager = context.getPackageManager();
                if (TextUtils.isEmpty(packageName)) {
                    FunLog.e("NotificationReceiver onReceive 'package' is empty, not show notification !");
                    return;
                }
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, and the payload extra is then skipped.
                Intent mIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (mIntent != null && (!TextUtils.isEmpty(customString))) {
                    mIntent.putExtra("notification_data", customString);
                }
                // PendingIntent -> 安卓12以上必须声明 FLAG_IMMUTABLE 或 FLAG_MUTABLE
                int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

                PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE++,
                        mIntent, flags);

                // Fallback title: a labelRes of 0 means the label is read through PackageManager;
                // a positive resource id is resolved as a string resource.
                if (TextUtils.isEmpty(title)) {
                    int res = context.getApplicationInfo().labelRes;
                    if (res == 0) {
                        title = context.getPackageManager().getApplicationLabel(
                                context.getApplicationInfo()).toString();
                    } else if (res > 0) {
                        title = context.getString(res);
                    }
                }

                //Core处理代码
                FPPushInternal.createNotification(
                        context,
                        pendingIntent,
                        title,
                        extras.getString("sub_title", ""),
                        extras.getString("message", ""),
                        extras.getString("soundName", ""),
                        extras.getString("imageUrl", "")
                );
            } catch (Exception e) {
                // Any failure in parsing or building is logged and no notification is shown.
                FunLog.e("FPPushReceiver createNotification fail", e);
            }
        }
    }
}
