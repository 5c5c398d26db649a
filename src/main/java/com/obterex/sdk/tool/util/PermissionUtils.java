package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;
import com.milavia.sdk.base.utils.FunPermissionsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions for the tools, asked through the base library's FPPermissionActivity.
 */
public final class PermissionUtils {

    public interface Callback {
        /**
         * @param requestCode 0 when every permission is granted, else -1
         * @param denied the permissions still not granted
         */
        void onResult(int requestCode, List<String> denied);
    }

    private PermissionUtils() { }

    /**
     * Answers at once when all are granted; else asks for the permission groups that hold the
     * missing ones, then answers.
     */
    public static void checkOrRequestPermissions(Activity activity, String[] permissions, Callback callback) {
        List<String> denied = denied(activity, permissions);
        Set<FPermissionType> types = new LinkedHashSet<>();
        for (FPermissionType type : FPermissionType.values()) {
            for (String p : type.geRequestPermission()) {
                if (denied.contains(p)) types.add(type);
            }
        }
        if (denied.isEmpty() || types.isEmpty()) {
            callback.onResult(denied.isEmpty() ? 0 : -1, denied);
            return;
        }
        FunPermissionsUtil.requestPermissions(activity, new FPPermissionParam(types.toArray(new FPermissionType[0])), result -> {
            List<String> left = denied(activity, permissions);
            callback.onResult(left.isEmpty() ? 0 : -1, left);
        });
    }

    private static List<String> denied(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : Arrays.asList(permissions)) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        }
        return denied;
    }
}
