/*
 * Asks for the runtime permissions that modules declare, then calls onComplete. init maps each
 * permission to an FPermissionType with typeOf, drops unknown and already granted ones, and groups
 * the rest by type into one request. In the result, a necessary permission whose type comes back
 * with state 0 is asked again after a dialog that lists the reasons. This repeats until no such
 * permission is left, and then onComplete runs.
 */
package com.obterex.sdk.fpx.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;
import com.milavia.sdk.base.utils.FunPermissionsUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限模块 ("permission", loaded by BaseWrapperManager itself): at FPX.init asks, through
 * FPPermissionActivity, for the permissions the modules provide and that are not granted yet.
 * A necessary one that is denied (and may be asked again) is asked again after its reason is
 * shown; when the rest is settled (granted, optional, or denied for good) init goes on.
 */
public class PermissionWrapper extends PermissionBaseWrapper {

    @Override
    public void init(List<PermissionInfo> permissions, Runnable onComplete) {
        // With no activity, every permission is skipped and onComplete runs at once.
        Activity activity = FunSdk.getActivity();
        Map<FPermissionType, List<PermissionInfo>> asked = new LinkedHashMap<>();
        for (PermissionInfo info : permissions) {
            FPermissionType type = typeOf(info.permission);
            // A permission that no FPermissionType lists, or that is already granted, is left out.
            if (type == null || activity == null
                    || ContextCompat.checkSelfPermission(activity, info.permission) == PackageManager.PERMISSION_GRANTED) {
                FunLog.d("PermissionWrapper > {0} not asked", info.permission);
                continue;
            }
            // LinkedHashMap keeps the order in which types were first seen; several infos with the
            // same type share one entry and so one request.
            asked.computeIfAbsent(type, t -> new ArrayList<>()).add(info);
        }
        // Nothing to ask: continue at once on the calling thread.
        if (asked.isEmpty()) {
            onComplete.run();
        } else {
            request(activity, asked, onComplete);
        }
    }

    private void request(Activity activity, Map<FPermissionType, List<PermissionInfo>> asked, Runnable onComplete) {
        // A single request covers every type still pending.
        FPPermissionParam param = new FPPermissionParam(asked.keySet().toArray(new FPermissionType[0]));
        FunPermissionsUtil.requestPermissions(activity, param, result -> {
            Map<FPermissionType, List<PermissionInfo>> again = new LinkedHashMap<>();
            StringBuilder reasons = new StringBuilder();
            for (Map.Entry<FPermissionType, List<PermissionInfo>> e : asked.entrySet()) {
                // A null result map, or a type missing from it, counts as settled and is not asked
                // again.
                Integer state = result == null ? null : result.get(e.getKey());
                // Only state 0 leads to asking again; any other state is treated as settled.
                if (state == null || state != 0) continue;
                for (PermissionInfo info : e.getValue()) {
                    // An optional permission is never asked again, whatever its state.
                    if (!info.necessary) continue;
                    again.computeIfAbsent(e.getKey(), t -> new ArrayList<>()).add(info);
                    // The permission name stands in when no reason is given; one line per info, so
                    // two necessary infos with reasons A and B show "A\nB".
                    reasons.append(info.reason == null ? info.permission : info.reason).append('\n');
                }
            }
            if (again.isEmpty()) {
                onComplete.run();
            } else {
                // The dialog can't be cancelled, so OK is the only way on. OK asks again for just
                // this subset, recursively, and onComplete runs once a round leaves the subset
                // empty.
                ThreadUtil.runOnUI(() -> new AlertDialog.Builder(activity)
                        .setMessage(reasons.toString().trim())
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> request(activity, again, onComplete))
                        .show());
            }
        });
    }

    private static FPermissionType typeOf(String permission) {
        for (FPermissionType type : FPermissionType.values()) {
            // The first type whose request list contains the permission wins, in the order of
            // FPermissionType.values().
            if (Arrays.asList(type.geRequestPermission()).contains(permission)) return type;
        }
        return null;
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "25.12.1";
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // No lifecycle template, so BaseCoreWrapper forwards no events to this module.
        return null;
    }

    @Override
    public Object callFunction(String func, Map<String, Object> params) {
        // Every function call is answered with null.
        return null;
    }
}
