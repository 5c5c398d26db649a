/*
 * Static helpers for push state on the device. They persist a list of integers, the
 * shown-notification list used by FPPushLifecycle, as a JSON string in private SharedPreferences.
 * They also strip extensions from the configured comma-separated sound names, and check and
 * request the POST_NOTIFICATIONS runtime permission against the current FunSdk activity.
 */
package com.obterex.sdk.push.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.push.PushConfig;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 历史通知列表类
 */
public class FPPushHelper {

    private static final String FP_NOTIFICATION_PREFS = "com.obterex.notification";
    private static final String FP_NOTIFICATION_LIST = "list";

    /**
     * 保存数组
     * @param context  Context
     * @param list ArrayList
     */
    public static void saveList(Context context, ArrayList<?> list) {
        // The conversion and the write run in a ThreadUtil task, so the list is read when the task
        // runs, not when saveList returns.
        ThreadUtil.exec(() -> {
            JSONArray array = FunJson.toJArray(list);
            context.getSharedPreferences(FP_NOTIFICATION_PREFS,
                    Context.MODE_PRIVATE).edit().putString(FP_NOTIFICATION_LIST,
                            array.toString()).apply();
        });
    }

    /**
     * 获取数组
     * @param context  Context
     * @return ArrayList<Integer>
     */
    public static ArrayList<Integer> getList(Context context) {
        String flagList = context.getSharedPreferences(FP_NOTIFICATION_PREFS,
                Context.MODE_PRIVATE).getString(FP_NOTIFICATION_LIST, "");
        ArrayList<Integer> list = new ArrayList<>();
        // Missing or empty prefs give an empty list; a parse error keeps the elements read before
        // it.
        if (!TextUtils.isEmpty(flagList)) {
            try {
                JSONArray array = new JSONArray(flagList);
                for (int i = 0; i < array.length(); i++) {
                    // The cast expects each element to be an Integer as written by saveList;
                    // anything else throws, ends the loop and is logged by the catch.
                    list.add((int) array.get(i));
                }
            } catch (Exception e) {
                FunLog.w("FPPushHelper getList failed", e);
            }
        }

        return list;
    }

    /**
     * 获取自定义音频数组
     * @return String[]
     */
    public static String[] getSoundsList() {
        try {
            if (!TextUtils.isEmpty(FcmPushConfig.mSoundName)) {
                // Example: "ding.mp3,alert" gives ["ding", "alert"]; a name with more than one
                // dot, such as "a.b.wav", is left whole because its split has 3 parts.
                String[] list = FcmPushConfig.mSoundName.split(",");
                for (int i = 0; i < list.length; i++) {
                    if (list[i] != null && !TextUtils.isEmpty(list[i])
                            && list[i].split("\\.").length == 2) {
                        list[i] = list[i].split("\\.")[0];
                    }
                }
                return list;
            } else {
                return null;
            }
        } catch (Exception e) {
            FunLog.w("FPPushHelper getSoundsList failed", e);
            return null;
        }
    }

    /**
     * 权限检测
     * @return boolean claim permissions succeeded
     */
    public static boolean checkSelfPermission() {
        // Needs a non-null activity when called directly; requestPermission calls it only on API
        // 33 and up.
        if (ContextCompat.checkSelfPermission(FunSdk.getActivity(), Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 权限申请
     */
    public static void requestPermission() {
        try {
            // 声明运行时权限
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU) {
                // Skipped when the permission is already held or when the system asks for a
                // rationale; the outcome comes back to the activity's permission callback under
                // PushConfig.POST_NOTIFICATIONS.
                if (!checkSelfPermission()
                        && !ActivityCompat.shouldShowRequestPermissionRationale(FunSdk.getActivity(),
                        Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(FunSdk.getActivity(),
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            PushConfig.POST_NOTIFICATIONS);
                }
            }
        } catch (Exception ignored) {

        }
    }
}
