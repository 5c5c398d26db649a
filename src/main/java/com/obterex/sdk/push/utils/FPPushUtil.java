package com.obterex.sdk.push.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.push.FPPushInternal;
import com.obterex.sdk.push.data.FPNotificationCallbackData;

/**
 * Reads the notification a tap opened the game with from the activity's intent: a local one
 * carries notification_data (FPPushReceiver), a remote one shown by Firebase carries its data
 * payload (fpush_title, custom_data) as extras.
 */
public class FPPushUtil {

    public static FPNotificationCallbackData getIntentData(Intent intent) {
        String local = intent.getStringExtra(FPPushInternal.KEY_NOTIFICATION_DATA);
        if (!TextUtils.isEmpty(local)) {
            return new FPNotificationCallbackData(FunJson.toJObject(local), false);
        }
        String custom = intent.getStringExtra(FPPushInternal.KEY_NOTIFICATION_DATA_DATA);
        if (!TextUtils.isEmpty(custom)) {
            return new FPNotificationCallbackData(intent.getStringExtra(FPPushInternal.KEY_NOTIFICATION_DATA_TITLE),
                    FunJson.toJObject(custom), true);
        }
        return null;
    }

    /** So that the same tap is not reported again. */
    public static void clearIntentData(Intent intent) {
        intent.removeExtra(FPPushInternal.KEY_NOTIFICATION_DATA);
        intent.removeExtra(FPPushInternal.KEY_NOTIFICATION_DATA_DATA);
        intent.removeExtra(FPPushInternal.KEY_NOTIFICATION_DATA_TITLE);
    }
}
