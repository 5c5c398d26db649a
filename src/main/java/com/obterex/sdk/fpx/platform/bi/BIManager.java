/*
 * Sends user-centre analytics through one lazily created shared instance. Risk records and risk
 * verification results become "fp_user_center" events in the "core" category, each tagged with a
 * type and with datafrom "sdk". updateUser passes the account to the logging agent and emits
 * "new_user" for new users.
 */
package com.obterex.sdk.fpx.platform.bi;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import java.util.HashMap;
import java.util.Map;

public class BIManager {

    public static BIManager instance;

    public static BIManager getInstance() {
        if (instance == null) {
            instance = new BIManager();
        }
        return instance;
    }

    public void riskRecord(int type) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("type", "account_risk_record");
            data.put("datafrom", "sdk");
            data.put("risk_type", type);
            FPXLogAgent.getInstance().traceEvent("fp_user_center", "core", data);
        } catch (Throwable throwable) {
            // Any Throwable, even an Error, is logged and swallowed so tracking never breaks the
            // caller.
            FunLog.e("riskRecord", throwable);
        }
    }

    public void riskVerification(boolean isSucceed) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("type", "middle_risk_verification");
            data.put("datafrom", "sdk");
            // The boolean is sent as 1 or 0, not as true or false.
            data.put("is_succeed", isSucceed ? 1 : 0);
            FPXLogAgent.getInstance().traceEvent("fp_user_center", "core", data);
        } catch (Throwable throwable) {
            FunLog.e("riskVerification", throwable);
        }
    }

    public void updateUser(FPXUserData userData) {
        // Null data or an empty accountId skips both the user info and the new_user event.
        if (userData == null|| TextUtils.isEmpty(userData.accountId)) {
            return;
        }
        // The L suffix makes the product long, so a value of 1700000000 becomes 1700000000000
        // instead of wrapping as int arithmetic would.
        FunLogAgent.getInstance().setUserInfo(userData.accountId, userData.userIdCreateTs * 1000L);
        if (userData.isNew) {
            FPXLogAgent.getInstance().traceEvent("new_user", "core", new HashMap<>());
        }
    }
}
